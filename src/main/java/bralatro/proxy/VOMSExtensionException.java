package bralatro.proxy;

/**
 * This exception is used to indicate a failure in retrieving
 * the VOMS extension.
 */
public class VOMSExtensionException extends Exception {
    /**
     * Thrown when the VOMS request fails, or when the resulting extension falls below the
     * threshold.
     */
    public VOMSExtensionException() {
        super();
    }

    public VOMSExtensionException(String message) {
        super(message);
    }

    public VOMSExtensionException(Throwable cause) {
        super(cause);
    }

    public VOMSExtensionException(String message, Throwable cause) {
        super(message, cause);
    }
}
