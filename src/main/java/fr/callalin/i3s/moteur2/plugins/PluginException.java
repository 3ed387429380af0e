/*
 * A checked exception that carries nothing but a message text.
 */
package fr.callalin.i3s.moteur2.plugins;

public class PluginException extends Exception {
	public PluginException(String message) {
		super(message);
	}
}
