/*
 * Checked MoteurException subtype for Beanshell script failures, carrying only a message.
 */
package fr.callalin.i3s.moteur2.exceptions;

public class BeanshellException extends MoteurException {
	public BeanshellException(String message) {
		super(message);
	}
}
