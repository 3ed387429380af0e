package bralatro.process;

/**
 * This class defines exception issued by the {@link Native Native System Process Launcher}
 */
public class NativeException extends RuntimeException {

    /**
     * Unchecked, so callers of Native.call need not declare it.
     */
    public NativeException() {
        super();
    }

    public NativeException(String message) {
        super(message);
    }

    public NativeException(Throwable throwable) {
        super(throwable);
    }

    public NativeException(String message, Throwable throwable) {
        super(message, throwable);
    }


}
