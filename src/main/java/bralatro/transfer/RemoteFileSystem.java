package bralatro.transfer;

import bralatro.access.SSHUserCredentials;

import java.io.File;
import java.net.URI;

import org.apache.log4j.Logger;

/**
 * <p>
 * Remote file system using ssh user credentials. None of its file operations
 * are supported.
 * </p>
 */
public class RemoteFileSystem implements FileSystem {

    /**
     * The logger, the space constant, the credentials and the proxy are kept, but no operation in
     * this class reads them.
     */
    private static Logger log = Logger.getLogger(RemoteFileSystem.class);
    /**
     * <p>
     * White space character.
     * </p>
     */
    static final char white = ' ';
    /**
     * <p>
     * SSH user credentials.
     * </p>
     */
    private SSHUserCredentials credentials;
    /*
     * <p> Grid proxy certificate </p>
     */
    File proxy;

    /**
     * <p>
     * Creates new remote file system instance using given ssh credentials.
     * </p>
     *
     * @param credentials ssh credentials.
     */
    public RemoteFileSystem(SSHUserCredentials credentials, File proxy) {
        // Both arguments are stored as given, with no null check, because none of the operations
        // below uses them.
        this.credentials = credentials;
	this.proxy = proxy;
    }

    /**
     * This static variant takes its login details as arguments and throws before doing anything
     * with them.
     */
    public static void copy(URI source, URI destination, String login, String password, String user) {
	throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void copy(URI source, URI destination) throws FileSystemException {
	// Every instance operation throws UnsupportedOperationException, an unchecked exception, so
	// callers catching only FileSystemException will not catch it.
	throw new UnsupportedOperationException("Not supported anymore.");
    }

    @Override
    public void copyTo(URI source, URI destination) throws FileSystemException {
	throw new UnsupportedOperationException("Not supported anymore.");
    }

    @Override
    public void copyDirectory(URI source, URI destination) throws FileSystemException {
	throw new UnsupportedOperationException("Not supported anymore.");
    }

    @Override
    public void copyDirectoryTo(URI source, URI destination) throws FileSystemException {
	throw new UnsupportedOperationException("Not supported anymore.");
    }

    @Override
    public boolean exists(URI file) throws FileSystemException {
	throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public long getModificationTime(URI file) throws FileSystemException {
	throw new java.lang.UnsupportedOperationException("Not supported yet.");
    }
}
