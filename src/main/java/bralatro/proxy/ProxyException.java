package bralatro.proxy;

/**
 * Unchecked failure to read or write a Grid proxy, e.g. when the proxy file cannot be created
 * or parsed.
 */
public class ProxyException extends RuntimeException {

    public ProxyException() {
        super();
    }

    public ProxyException(String message) {
        super(message);
    }

    public ProxyException(Throwable cause) {
        super(cause);
    }

    /**
     * Keeps the underlying cause, so the original I/O or parse failure stays in the stack trace.
     */
    public ProxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
