/*
 * Checked MoteurException subtype carrying only a message; its type names the failure kind.
 */
package fr.callalin.i3s.moteur2.exceptions;

public class ProtocolException extends MoteurException {
	public ProtocolException(String message) {
		super(message);
	}
}
