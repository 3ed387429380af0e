/*
 * Implements FileSystem for the local disk. The four copy operations pass URIs straight to
 * CioFileSystem without checking the scheme and wrap any IOException in JigsawException. exists
 * and getModificationTime read the file through java.io.File.
 */
package jigsaw.transfer;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import jigsaw.exception.JigsawException;
import jigsaw.util.transfer.CioFileSystem;

public class LocalFileSystem implements FileSystem {

    @Override
    public void copy(URI source, URI destination) throws JigsawException {
        try {
            CioFileSystem.copy(source, destination);
        } catch (IOException ex) {
            throw new JigsawException(ex);
        }
    }

    @Override
    public void copyTo(URI source, URI destination) throws JigsawException {
        try {
            CioFileSystem.copyTo(source, destination);
        } catch (IOException ex) {
            throw new JigsawException(ex);
        }
    }

    @Override
    public void copyDirectory(URI source, URI destination) throws JigsawException {
        try {
            CioFileSystem.copyDirectory(source, destination);
        } catch (IOException ex) {
            throw new JigsawException(ex);
        }
    }

    @Override
    public void copyDirectoryTo(URI source, URI destination) throws JigsawException {
        try {
            CioFileSystem.copyDirectoryTo(source, destination);
        } catch (IOException ex) {
            throw new JigsawException(ex);
        }
    }

    @Override
    public boolean exists(URI file) throws JigsawException {
        // new File(URI) accepts only an absolute hierarchical "file" URI; any other URI raises
        // IllegalArgumentException rather than JigsawException.
        File _file = new File(file);
        return _file.exists();
    }

    @Override
    public long getModificationTime(URI file) throws JigsawException {
        File _file = new File(file);
        // lastModified returns milliseconds since the epoch, or 0 when the file is missing or
        // unreadable, so a result of 0 cannot be told apart from failure.
        return _file.lastModified();
    }

}
