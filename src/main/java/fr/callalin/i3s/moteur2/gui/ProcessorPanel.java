package fr.callalin.i3s.moteur2.gui;

import javax.swing.JPanel;

/**
 * The panel of the options of a processor kind, shown by NodeEditor.
 */
public abstract class ProcessorPanel extends JPanel {

	/**
	 * Subclasses build their own components. NodeEditor calls saveOptions only when OK is pressed.
	 */
	public ProcessorPanel() {
	}

	/** Sets the options shown on the processor. */
	public abstract void saveOptions();
}
