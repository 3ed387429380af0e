package jigsaw.exception;

/**
 * JIGSAW runtime exception.
 */
@SuppressWarnings("serial")
public class JigsawRuntimeException extends Exception {

  /**
   * Default constructor.
   */
  public JigsawRuntimeException() {}

  /**
   * Constructor with error detail message.
   * @param message Detail message of the exception.
   */
  public JigsawRuntimeException(String message) {
    // Despite the name, this extends Exception, so it is checked and callers must declare it.
    super(message);
  }

  /**
   * Constructor with nested exception.
   * @param throwable Nested exception.
   */
  public JigsawRuntimeException(Throwable throwable) {
    // Wraps a cause; the message is derived from it.
    super(throwable);
  }

  /**
   * Constructor for a simple exception with a nested one.
   * @param message Detail message of the exception.
   * @param throwable Nested exception.
   */
  public JigsawRuntimeException(String message, Throwable throwable) {
    // Keeps both the message and the cause.
    super(message, throwable);
  }

}
