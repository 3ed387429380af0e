package jigsaw.util.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Deletes the directories added to it when run, as a shutdown hook does.
 */
public class DirectoryEraser extends Thread {

  private final List<File> directories = new ArrayList<File>();

  public DirectoryEraser() {
  }

  public synchronized void add(File directory) {
    directories.add(directory);
  }

  /**
   * Synchronized with add, so a directory added during a run waits and is deleted only by the next
   * run.
   */
  @Override
  public synchronized void run() {
    for (File directory : directories) {
      try {
        FileUtils.deleteDirectory(directory);
      } catch (IOException ex) {
        // A directory that cannot be removed is left behind; the others are still deleted.
      }
    }
    // Clearing means a second run does not try the same directories again.
    directories.clear();
  }
}
