package jigsaw.exception;

/**
 * JIGSAW main exception.
 */
@SuppressWarnings("serial")
public class JigsawException extends Exception {

  /**
   * Default constructor.
   */
  public JigsawException() {}

  /**
   * Constructor with error detail message.
   * @param message Detail message of the exception.
   */
  public JigsawException(String message) {
    // Checked exception carrying only a message.
    super(message);
  }

  /**
   * Constructor with nested exception.
   * @param throwable Nested exception.
   */
  public JigsawException(Throwable throwable) {
    // Wraps a cause; the message is derived from it.
    super(throwable);
  }

  /**
   * Constructor for a simple exception with a nested one.
   * @param message Detail message of the exception.
   * @param throwable Nested exception.
   */
  public JigsawException(String message, Throwable throwable) {
    // Keeps both the message and the cause.
    super(message, throwable);
  }

}
