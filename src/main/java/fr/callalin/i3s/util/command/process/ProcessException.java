package fr.callalin.i3s.util.command.process;

/**
 * Raised when a process cannot be run or its outcome cannot be handled.
 */
public class ProcessException extends Exception {

	private static final long serialVersionUID = 1L;

	public ProcessException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying failure as the cause for callers to inspect.
	 */
	public ProcessException(String message, Throwable cause) {
		super(message, cause);
	}
}
