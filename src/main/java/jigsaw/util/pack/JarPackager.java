/*
 * Copies one classpath resource out to a file on disk. The resource is looked up through the class
 * of the object held in `reference`. Its name is resolved from the classpath root, and the file of
 * the same name is written under a given directory. The whole resource is first read into memory,
 * then written out in `Packager.BUFFER_SIZE` chunks.
 */
package jigsaw.util.pack;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class JarPackager {
    /**
     * Only its runtime class is used, as the anchor for `getResourceAsStream`.
     */
    private Object reference;
    
    public JarPackager(Object reference) {
        this.reference = reference;
    }
    
    /**
     * Returns true whenever it finishes; any failure to read or write surfaces as an exception
     * instead.
     */
    public boolean unpackResource(String resource, String directory)
    throws IOException, FileNotFoundException {
        int bufferLength = 0;
        InputStream ins = null;
        BufferedOutputStream bouts = null;
        BufferedInputStream bins = null;
        byte[] buffer = null;
        int bytes = 0;
        File dir = null;
        File f = null;
        String JAR_SEPARATOR = "/";
        
        // The leading "/" makes `Class.getResourceAsStream` search from the classpath root rather
        // than from the package of the reference's class, so "lib/a.jar" is looked up as
        // "/lib/a.jar".
        String archiveName = JAR_SEPARATOR + resource;
        BufferedInputStream dins = new BufferedInputStream(
        reference.getClass().getResourceAsStream(archiveName));
        if (dins != null) {
            // The whole resource is read to its end before it is copied out.
            ins = new ByteArrayInputStream(dins.readAllBytes());
            
            dins.close();
        }
        
        // The target directory and its parents are created first, because `FileOutputStream` does
        // not create missing directories.
        dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        bufferLength = Packager.BUFFER_SIZE;
        bins = new BufferedInputStream(ins);
        // The output file keeps the resource's own name relative to the directory.
        f = new File(directory, resource);
        bouts = new BufferedOutputStream(new FileOutputStream(f));
        buffer = new byte[bufferLength];
        bytes = 0;
        
        while ((bytes = bins.read(buffer)) != -1) {
            // A short read writes only the filled part of the buffer: for an 8292-byte resource
            // the second read returns 100, and only those 100 bytes are written.
            if (bytes < bufferLength) {
                bouts.write(buffer, 0, bytes);
            } else {
                bouts.write(buffer);
            }
            bouts.flush();
        }
        
        // Closing the buffered stream flushes any remaining bytes and releases the output file.
        bouts.close();
        return true;
    }
}
