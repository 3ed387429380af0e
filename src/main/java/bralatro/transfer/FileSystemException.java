/*
 * Because it is checked, callers of file system operations must catch or declare it. Each
 * constructor passes its arguments straight to Exception.
 */
package bralatro.transfer;

/**
 * Checked failure of a file system operation.
 */
public class FileSystemException extends Exception {

    public FileSystemException(String message) {
        super(message);
    }

    public FileSystemException(Throwable cause) {
        super(cause);
    }

    public FileSystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
