/*
 * Declares URI-based transfer operations: two copy forms for single files and two for directories,
 * plus existence and modification-time queries, with every failure reported as JigsawException.
 */
package jigsaw.transfer;

import java.net.URI;

import jigsaw.exception.JigsawException;

public interface FileSystem {

  public abstract void copy(URI source, URI destination) throws JigsawException;

  public abstract void copyTo(URI source, URI destination) throws JigsawException;

  public abstract void copyDirectory(URI source, URI destination) throws JigsawException;

  public abstract void copyDirectoryTo(URI source, URI destination) throws JigsawException;

  public abstract boolean exists(URI file) throws JigsawException;

  public abstract long getModificationTime(URI file) throws JigsawException;

}
