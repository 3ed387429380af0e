/*
 * Stand-in for the VL-e toolkit's VlException (not served by any registry): a failed file system
 * operation.
 */
package nl.uva.vlet.exception;

public class VlException extends Exception {

    public VlException(String message) {
        super(message);
    }

    public VlException(String message, Throwable cause) {
        super(message, cause);
    }
}
