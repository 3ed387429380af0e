package jigsaw.util.transfer;

import java.net.URI;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSelector;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.VFS;

/**
 * The CioFileSystem copies over Commons VFS, for remote sources (http, ftp) as well as local ones.
 */
public class VfsFileSystem {

  public static void copy(URI source, URI destination) throws FileSystemException {
    // SELECT_SELF copies only the source itself. SELECT_ALL also copies its descendants.
    copy(source, destination, false, Selectors.SELECT_SELF);
  }

  public static void copyTo(URI source, URI destination) throws FileSystemException {
    copy(source, destination, true, Selectors.SELECT_SELF);
  }

  public static void copyDirectory(URI source, URI destination) throws FileSystemException {
    copy(source, destination, false, Selectors.SELECT_ALL);
  }

  public static void copyDirectoryTo(URI source, URI destination) throws FileSystemException {
    copy(source, destination, true, Selectors.SELECT_ALL);
  }

  /** Copies what the selector picks of the source to the destination, or into it when into is set. */
  private static void copy(URI source, URI destination, boolean into, FileSelector selector)
      throws FileSystemException {
    // The shared VFS manager resolves any scheme it supports, so the URI text is passed on as is.
    FileSystemManager manager = VFS.getManager();
    FileObject from = manager.resolveFile(source.toString());
    FileObject to = manager.resolveFile(destination.toString());
    if (into) {
      // Into mode names the target after the source. A source ending in /in/data.txt with
      // destination /sandbox is copied to /sandbox/data.txt.
      to = to.resolveFile(from.getName().getBaseName());
    }
    to.copyFrom(from, selector);
  }
}
