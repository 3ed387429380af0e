/*
 * Unchecked exception for failures to set up, start or wait for a subprocess; callers need not
 * catch it despite the `throws` clauses that name it.
 */
package jigsaw.util.process;

public class NativeException extends RuntimeException {
    public NativeException() {
    }
    
    public NativeException(String message) {
        super(message);
    }
    
    public NativeException(Throwable cause) {
        super(cause);
    }
    
    public NativeException(String message, Throwable cause) {
        super(message, cause);
    }
}
