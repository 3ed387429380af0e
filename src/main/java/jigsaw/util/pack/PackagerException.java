/*
 * Checked exception for archive-level failures; its four constructors pass message and cause
 * straight to `Exception`.
 */
package jigsaw.util.pack;

public class PackagerException extends Exception {
    public PackagerException() {
    }
    
    public PackagerException(String message) {
        super(message);
    }
    
    public PackagerException(Throwable throwable) {
        super(throwable);
    }
    
    public PackagerException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
