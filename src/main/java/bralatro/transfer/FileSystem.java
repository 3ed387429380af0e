/*
 * Declares the URI-based copy, existence and modification-time operations a storage back end
 * provides, each reporting failure as FileSystemException.
 */
package bralatro.transfer;

import java.net.URI;

public interface FileSystem {

  public abstract void copy(URI source, URI destination) throws FileSystemException;

  public abstract void copyTo(URI source, URI destination) throws FileSystemException;

  public abstract void copyDirectory(URI source, URI destination) throws FileSystemException;

  public abstract void copyDirectoryTo(URI source, URI destination) throws FileSystemException;

  public abstract boolean exists(URI file) throws FileSystemException;

  public abstract long getModificationTime(URI file) throws FileSystemException;

}
