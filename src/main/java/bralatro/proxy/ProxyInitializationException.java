package bralatro.proxy;

/**
 * This exception is used to indicate a proxy failure during
 * the Grid non-VOMS proxy initialization.
 */
public class ProxyInitializationException extends Exception {
    /**
     * Thrown when the raw proxy file cannot be written, or when the certificate or key is missing.
     */
    public ProxyInitializationException() {
        super();
    }

    public ProxyInitializationException(String message) {
        super(message);
    }

    public ProxyInitializationException(Throwable cause) {
        super(cause);
    }

    public ProxyInitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
