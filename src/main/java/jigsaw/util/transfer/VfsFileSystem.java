package jigsaw.util.transfer;

import java.net.URI;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.VFS;

/**
 * The CioFileSystem copies over Commons VFS, for remote sources (http, ftp) as well as local ones.
 */
public class VfsFileSystem {

  public static void copy(URI source, URI destination) throws FileSystemException {
    FileSystemManager manager = VFS.getManager();
    FileObject from = manager.resolveFile(source.toString());
    FileObject to = manager.resolveFile(destination.toString());
    to.copyFrom(from, Selectors.SELECT_SELF);
  }

  public static void copyTo(URI source, URI destination) throws FileSystemException {
    FileSystemManager manager = VFS.getManager();
    FileObject from = manager.resolveFile(source.toString());
    FileObject to = manager.resolveFile(destination.toString()).resolveFile(from.getName().getBaseName());
    to.copyFrom(from, Selectors.SELECT_SELF);
  }

  public static void copyDirectory(URI source, URI destination) throws FileSystemException {
    FileSystemManager manager = VFS.getManager();
    FileObject from = manager.resolveFile(source.toString());
    FileObject to = manager.resolveFile(destination.toString());
    to.copyFrom(from, Selectors.SELECT_ALL);
  }

  public static void copyDirectoryTo(URI source, URI destination) throws FileSystemException {
    FileSystemManager manager = VFS.getManager();
    FileObject from = manager.resolveFile(source.toString());
    FileObject to = manager.resolveFile(destination.toString()).resolveFile(from.getName().getBaseName());
    to.copyFrom(from, Selectors.SELECT_ALL);
  }
}
