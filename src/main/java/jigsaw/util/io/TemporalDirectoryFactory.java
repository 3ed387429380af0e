/*
 * Creates directories that are deleted when the JVM shuts down. Each directory made by either
 * create method is registered with a single DirectoryEraser, which is installed once as a shutdown
 * hook when the class loads.
 */
package jigsaw.util.io;

import java.io.File;
import java.io.IOException;

public class TemporalDirectoryFactory {

  private static DirectoryEraser directoryEraser = null;

  // Directories registered with the eraser are removed at JVM shutdown
  static {
    directoryEraser = new DirectoryEraser();
    Runtime.getRuntime().addShutdownHook(directoryEraser);
  }

  public static File create(String prefix, String suffix, File parent) throws IOException {
    // createTempFile reserves a unique name by creating an empty file, such as "job-out." followed
    // by a generated part. That file is then deleted and replaced by a directory of the same name.
    File directory = File.createTempFile(prefix + "-" + suffix + ".", "", parent);

    if (directory.exists()) {
      if (!directory.delete()) {
        throw new IOException("The directory name already exist and cannot be deleted");
      }
    }

    if (!directory.mkdir()) {
      throw new IOException("Unable to create temporary directory:" + directory.getAbsolutePath());
    }

    directoryEraser.add(directory);

    return directory;
  }

  public static File create(String name, File parent) throws IOException {
    File directory = new File(parent, name);

    if (directory.exists()) {
      // delete fails on a non-empty directory, so reusing the name of a populated directory raises
      // IOException. mkdir below also fails when the parent does not exist.
      if (!directory.delete()) {
        throw new IOException("The directory name already exist and cannot be deleted");
      }
    }

    if (!directory.mkdir()) {
      throw new IOException("Unable to create temporary directory:" + directory.getAbsolutePath());
    }

    directoryEraser.add(directory);

    return directory;
  }
}
