package fr.callalin.i3s.util.command.process;

/**
 * A process could not be run or reported a failure.
 */
public class ProcessException extends Exception {
	public ProcessException(String message) {
		super(message);
	}

	public ProcessException(String message, Throwable cause) {
		super(message, cause);
	}
}
