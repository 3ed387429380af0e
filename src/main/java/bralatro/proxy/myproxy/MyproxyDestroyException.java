package bralatro.proxy.myproxy;

/**
 * Propagate Myproxy exception to indicates error with specific to destroy
 * credential in MyProxy server.
 * 
 * @see Exception
 */
public class MyproxyDestroyException extends MyproxyException {

    /**
     * {@inheritDoc}
     */
    public MyproxyDestroyException() {
        // Error raised while removing a credential from a MyProxy server. Callers can catch
        // MyproxyException to handle it together with store failures.
        super();
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyDestroyException(final String message) {
        super(message);
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyDestroyException(final Throwable throwable) {
        super(throwable);
    }

    /**
     * {@inheritDoc}
     */
    public MyproxyDestroyException(final String message, final Throwable throwable) {
        super(message, throwable);
    }
}
