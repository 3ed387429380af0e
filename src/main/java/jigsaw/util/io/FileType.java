/*
 * Enumerates the kinds of file-system entry, from regular files and directories to special files.
 */
package jigsaw.util.io;

public enum FileType {

  REGULAR,
  DIRECTORY,
  LINK,
  PIPE,
  SOCKET,
  DEVICE,
  DOOR

}
