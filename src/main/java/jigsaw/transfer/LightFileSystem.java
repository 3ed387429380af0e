/*
 * Copies files and directories by choosing a backend from the source URI scheme: no scheme or
 * "file" goes to CioFileSystem, "http" and "ftp" go to VfsFileSystem, and every other scheme,
 * including "https" and "sftp", is rejected with JigsawException. All four public methods repeat
 * the same dispatch and wrap backend exceptions in JigsawException with the cause attached. The
 * class does not implement FileSystem, and the destination scheme is never inspected.
 */
package jigsaw.transfer;

import java.io.IOException;
import java.net.URI;

import jigsaw.exception.JigsawException;
import jigsaw.util.transfer.CioFileSystem;
import jigsaw.util.transfer.VfsFileSystem;

import org.apache.commons.vfs.FileSystemException;

@Deprecated
public class LightFileSystem {

  public void copy(URI source, URI destination) throws JigsawException {
    // A relative URI such as "data/a.txt" has no scheme, so getScheme returns null and the URI is
    // treated as a local path.
    String scheme = source.getScheme();

    // The null test must come first, because short-circuiting keeps equalsIgnoreCase from being
    // called on null. Matching ignores case, so "FILE" also counts as local.
    if (scheme == null || scheme.equalsIgnoreCase("file")) {
      try {
        CioFileSystem.copy(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file", ex);
      }

      // Returning here is required: without it the chain below would dereference a null scheme,
      // and a "file" scheme would fall through to the final unsupported-scheme exception.
      return;
    }

    if (scheme.equalsIgnoreCase("http")) {
      try {
        VfsFileSystem.copy(source, destination);
      } catch (FileSystemException ex) {
        throw new JigsawException("Error copying file", ex);
      }
    } else if (scheme.equalsIgnoreCase("https")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet!");
    } else if (scheme.equalsIgnoreCase("ftp")) {
      try {
        VfsFileSystem.copy(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file", ex);
      }
    } else if (scheme.equalsIgnoreCase("sftp")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet!");
    } else {
      throw new JigsawException("Scheme " + scheme + " is not supported!");
    }
  }

  /**
   * Same scheme dispatch as copy, delegating to the copyTo operation of each backend.
   */
  public void copyTo(URI source, URI destination) throws JigsawException {
    String scheme = source.getScheme();

    if (scheme == null || scheme.equalsIgnoreCase("file")) {
      try {
        CioFileSystem.copyTo(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file", ex);
      }

      return;
    }

    if (scheme.equalsIgnoreCase("http")) {
      try {
        VfsFileSystem.copyTo(source, destination);
      } catch (FileSystemException ex) {
        throw new JigsawException("Error copying file", ex);
      }
    } else if (scheme.equalsIgnoreCase("https")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet!");
    } else if (scheme.equalsIgnoreCase("ftp")) {
      try {
        VfsFileSystem.copyTo(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file!", ex);
      }
    } else if (scheme.equalsIgnoreCase("sftp")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet");
    } else {
      throw new JigsawException("Scheme " + scheme + " not supported!");
    }
  }

  /**
   * Same dispatch as copy, applied to whole directories through the backends' copyDirectory.
   */
  public void copyDirectory(URI source, URI destination) throws JigsawException {
    String scheme = source.getScheme();

    if (scheme == null || scheme.equalsIgnoreCase("file")) {
      try {
        CioFileSystem.copyDirectory(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file", ex);
      }

      return;
    }

    if (scheme.equalsIgnoreCase("http")) {
      try {
        VfsFileSystem.copyDirectory(source, destination);
      } catch (FileSystemException ex) {
        throw new JigsawException("Error copying file", ex);
      }
    } else if (scheme.equalsIgnoreCase("https")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet!");
    } else if (scheme.equalsIgnoreCase("ftp")) {
      try {
        VfsFileSystem.copyDirectory(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file", ex);
      }
    } else if (scheme.equalsIgnoreCase("sftp")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet!");
    } else {
      throw new JigsawException("Scheme " + scheme + " not supported!");
    }
  }

  /**
   * Same dispatch as copy, delegating to the backends' copyDirectoryTo.
   */
  public void copyDirectoryTo(URI source, URI destination) throws JigsawException {
    String scheme = source.getScheme();

    if (scheme == null || scheme.equalsIgnoreCase("file")) {
      try {
        CioFileSystem.copyDirectoryTo(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file", ex);
      }

      return;
    }

    if (scheme.equalsIgnoreCase("http")) {
      try {
        VfsFileSystem.copyDirectoryTo(source, destination);
      } catch (FileSystemException ex) {
        throw new JigsawException("Error copying file", ex);
      }
    } else if (scheme.equalsIgnoreCase("https")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet!");
    } else if (scheme.equalsIgnoreCase("ftp")) {
      try {
        VfsFileSystem.copyDirectoryTo(source, destination);
      } catch (IOException ex) {
        throw new JigsawException("Error copying file", ex);
      }
    } else if (scheme.equalsIgnoreCase("sftp")) {
      throw new JigsawException("Scheme " + scheme + " not supported yet!");
    } else {
      throw new JigsawException("Scheme " + scheme + " not supported!");
    }
  }

}
