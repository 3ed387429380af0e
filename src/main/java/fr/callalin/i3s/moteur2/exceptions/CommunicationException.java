/*
 * Checked MoteurException subtype carrying only a message; its type names the failure kind.
 */
package fr.callalin.i3s.moteur2.exceptions;

public class CommunicationException extends MoteurException {
	public CommunicationException(String message) {
		super(message);
	}
}
