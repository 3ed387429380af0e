/*
 * Copies one file's bytes into another using FileChannel transfers, creating the destination and
 * any missing parent directories first.
 */
package jigsaw.util.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class SystemFile {

  public static void copy(File source, File destination) throws IOException {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    FileChannel sfs = null;
    FileChannel dfs = null;

    try {
      if (!destination.exists()) {
        File parent = destination.getParentFile();
        if (parent != null) {
          parent.mkdirs();
        }
        destination.createNewFile();
      }

      fis = new FileInputStream(source);
      // Opening the stream truncates an existing destination, so no old trailing bytes survive.
      fos = new FileOutputStream(destination);

      sfs = fis.getChannel();
      dfs = fos.getChannel();

      long transfered = 0;
      // The size is read once. For example, with 10 bytes, if the first transfer moves 6, the next
      // asks for 4 starting at offset 6.
      long bytes = sfs.size();

      // transferFrom may copy fewer bytes than requested, so continue at the current offset
      while (transfered < bytes) {
        transfered += dfs.transferFrom(sfs, transfered, bytes - transfered);
        dfs.position(transfered);
      }
    } finally {
      // Closing a channel also closes the stream it came from, so a stream is closed directly only
      // when its channel was never obtained.
      if (sfs != null) {
        sfs.close();
      } else if (fis != null) {
        fis.close();
      }

      if (dfs != null) {
        dfs.close();
      } else if (fos != null) {
        fos.close();
      }
    }
  }
}
