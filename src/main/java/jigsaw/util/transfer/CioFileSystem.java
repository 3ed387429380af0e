package jigsaw.util.transfer;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;

/**
 * Copies of local files and directories named by URI (a URI without scheme is a local path).
 * copy and copyDirectory name the destination itself, copyTo and copyDirectoryTo the directory
 * that receives the source.
 */
public class CioFileSystem {

  public static void copy(URI source, URI destination) throws IOException {
    FileUtils.copyFile(toFile(source), toFile(destination));
  }

  public static void copyTo(URI source, URI destination) throws IOException {
    // A source /a/b.txt with destination /sandbox gives /sandbox/b.txt.
    FileUtils.copyFileToDirectory(toFile(source), toFile(destination));
  }

  public static void copyDirectory(URI source, URI destination) throws IOException {
    FileUtils.copyDirectory(toFile(source), toFile(destination));
  }

  public static void copyDirectoryTo(URI source, URI destination) throws IOException {
    // A source /a/data with destination /sandbox gives /sandbox/data.
    FileUtils.copyDirectoryToDirectory(toFile(source), toFile(destination));
  }

  private static File toFile(URI uri) {
    // A URI without a scheme is taken by its path. Any other must be an absolute file: URI, or
    // File(URI) throws IllegalArgumentException.
    return uri.getScheme() == null ? new File(uri.getPath()) : new File(uri);
  }
}
