package bralatro.transfer;

/**
 * Checked failure of a file system context setting.
 */
public class ContextException extends Exception {

    /**
     * There is no constructor without arguments: every failure carries a message or a cause.
     */
    public ContextException(String message) {
        super(message);
    }

    public ContextException(Throwable cause) {
        super(cause);
    }

    public ContextException(String message, Throwable cause) {
        super(message, cause);
    }
}
