package fr.callalin.i3s.moteur2.exceptions;

/**
 * Base of the engine's checked exceptions.
 */
public class MoteurException extends Exception {
	/**
	 * The message is all that reaches callers, since no cause is chained.
	 */
	public MoteurException(String message) {
		super(message);
	}
}
