package bralatro.proxy.myproxy;

/**
 * Propagate Myproxy exception to indicates error with specific to store
 * credential in MyProxy server.
 * 
 * @see Exception
 */
public class MyproxyStoreException extends MyproxyException {

    /**
     * {@inheritDoc}
     */
    public MyproxyStoreException() {
        // Error raised while uploading a credential to a MyProxy server. A missing login or DN
        // also ends up here.
        super();
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyStoreException(final String message) {
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyStoreException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyStoreException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
