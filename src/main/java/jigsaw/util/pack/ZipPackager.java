/*
 * Reads and writes ZIP archives at the `File` held by the base class. `pack` stores each given
 * file as a flat entry named by its base name. `unpack` extracts every entry under a destination
 * directory, rejecting any entry whose resolved path leaves that directory. `list` returns the
 * names of the file entries. Each method opens and closes its own stream on the archive, so no
 * state is kept between calls.
 */
package jigsaw.util.pack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipPackager extends Packager {
    public ZipPackager(File file) {
        super(file);
    }
    
    /**
     * Creates or overwrites the archive and adds the files in list order, copying each in
     * `BUFFER_SIZE` chunks.
     */
    public void pack(List<File> files) throws IOException, PackagerException {
        byte[] buffer  = new byte[BUFFER_SIZE];
        FileOutputStream     fos = new FileOutputStream(this.name);
        ZipOutputStream      zos = new ZipOutputStream(fos);
        FileInputStream      fis = null;
        
        Iterator<File> iterator = files.iterator();
        while (iterator.hasNext()) {
            File file = iterator.next();
        
            // A missing file stops packing with an `IOException` before any entry is added for it.
            if (!file.exists()) {
                throw new IOException("File " + file.getCanonicalPath() + " not found");
            }
        
            int bytes = 0;
            // Only the base name is used, so directories are flattened. Two files both named
            // "a.txt" in different folders give a duplicate entry, which `putNextEntry` rejects
            // with a `ZipException`; that error is rethrown as `PackagerException`.
            String entryName = file.getName();
            ZipEntry entry = new ZipEntry(entryName);
            // The entry keeps the file's last-modified time.
            entry.setTime(file.lastModified());
            
            try {
                zos.putNextEntry(entry);
            } catch (ZipException ex) {
                throw new PackagerException(
                        "The entry '" + entry.getName() + "' cannot be added to the ZIP file", ex);
            }
            
            fis = new FileInputStream(file);
            // Only the bytes actually read are written, so the last partial chunk is copied
            // without padding.
            while ((bytes = fis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                zos.write(buffer, 0, bytes);
            }
            fis.close();
        }
        // Closing the ZIP stream writes the archive's central directory; without it the archive
        // cannot be read back.
        zos.close();
        fos.close();
    }
    
    /**
     * Opens the archive, then writes each entry to its checked path under `destination`, creating
     * directories as needed.
     */
    public void unpack(File destination) throws IOException, PackagerException {
        byte[]            buffer  = new byte[BUFFER_SIZE];
        ZipFile           zipFile = null;
        ZipEntry          entry      = null;
        FileOutputStream  fos = null;
        BufferedInputStream         bis = null;
        BufferedOutputStream  bos = null;
        
        // `ZipException` extends `IOException`, so it must be caught first to get its own message.
        try {
            zipFile = new ZipFile(this.name);
        } catch (ZipException ex) {
            throw new PackagerException("ZIP error has occured", ex);
        } catch (IOException ex) {
            throw new PackagerException("IO error ZIP file", ex);
        }
        
        // The `finally` block closes the `ZipFile` even when an entry fails the path check or a
        // copy throws.
        try {
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            entry = (ZipEntry)entries.nextElement();
                
            // Directory entries only create directories. File entries create their parent
            // directories themselves, since an archive may hold no entry for those directories or
            // list it later.
            if (entry.isDirectory()) {
                File dir = entryFile(destination, entry.getName());
                dir.mkdirs();
            } else {
                File file = entryFile(destination, entry.getName());
                File parent = file.getParentFile();
                
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                
                int bytes = 0;
                bis = new BufferedInputStream(zipFile.getInputStream(entry));
                fos = new FileOutputStream(file);
                bos = new BufferedOutputStream(fos, BUFFER_SIZE);
                
                while ((bytes = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                    bos.write(buffer, 0, bytes);
                }
                
                bos.flush();
                bos.close();
                bis.close();
            }
        }
        } finally {
            zipFile.close();
        }
    }
    
    /**
     * Resolves an entry name under `destination` and accepts it only when its canonical path
     * equals the destination or lies inside it. For destination "/tmp/out", the entry "../etc/x"
     * resolves to "/tmp/etc/x" and is rejected. The trailing separator stops "/tmp/outside" from
     * matching "/tmp/out", and the `endsWith` check avoids a double separator when the destination
     * is a root such as "/".
     */
    private static File entryFile(File destination, String entryName)
            throws IOException, PackagerException {
        File file = new File(destination, entryName);
        String base = destination.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String path = file.getCanonicalPath();
        if (!path.equals(base) && !path.startsWith(prefix)) {
            throw new PackagerException(
                    "The entry '" + entryName + "' is outside the destination directory");
        }
        return file;
    }
    
    /**
     * Returns the names of non-directory entries in the order the archive enumerates them; an
     * archive holding only directories gives an empty list.
     */
    public List<String> list() throws IOException {
        List<String> list = new ArrayList<String>();
        
        ZipFile zipFile = new ZipFile(this.name);
        try {
        Enumeration entries = zipFile.entries();
        while (entries.hasMoreElements()) {
            ZipEntry entry = (ZipEntry)entries.nextElement();
                
            if (!entry.isDirectory()) {
                 list.add(entry.getName());
            }
        }
        } finally {
            zipFile.close();
        }
        
        return list;
    }
}
