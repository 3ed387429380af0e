package bralatro.proxy.myproxy;

/**
 * Propagate Myproxy exception to indicates error with specific to Myproxy
 * server.
 * 
 * @see Exception
 */
public class MyproxyException extends Exception {

    /**
     * {@inheritDoc}
     */
    public MyproxyException() {
        // Base type for MyProxy store and destroy failures. The cause usually holds the wrapped
        // library or I/O exception.
        super();
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyException(final String message) {
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
