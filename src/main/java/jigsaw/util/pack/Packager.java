/*
 * Base type for archive formats. It holds the archive file and the buffer size and separator
 * shared by the implementations. Subclasses supply packing a list of files, unpacking into a
 * directory, and listing entry names.
 */
package jigsaw.util.pack;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class Packager {
    /**
     * The archive file itself, which every operation reads or writes.
     */
    protected File name;
    /**
     * Chunk size in bytes for every stream copy in this package.
     */
    protected static final int BUFFER_SIZE = 8192;
    protected static final String JAR_SEPARATOR = "/";
    
    public Packager(File file) {
        this.name = file;
    }
    
    /**
     * Writes the given files into the archive file held in `name`.
     */
    public abstract void pack(List<File> files) throws IOException, PackagerException;
    public abstract void unpack(File destination)
    throws IOException, PackagerException;
    /**
     * Returns the entry names stored in the archive.
     */
    public abstract List<String> list() throws IOException;
}
