package fr.callalin.i3s.moteur2.gui;

import javax.swing.JDialog;

/**
 * The dialog in which PluginsPanel asks for a new plugin; its buttons record whether the user
 * confirmed it.
 */
public class ConfirmPluginDialog extends JDialog {
	/**
	 * False until setConfirmed is called, so closing the window otherwise counts as not confirmed.
	 */
	private boolean confirmed = false;

	public ConfirmPluginDialog() {
		setTitle("Add a plugin");
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public boolean isConfirmed() {
		return confirmed;
	}
}
