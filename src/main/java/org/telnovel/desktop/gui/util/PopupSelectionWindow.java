package org.telnovel.desktop.gui.util;

import java.awt.Component;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A dialog asking for one choice among radio buttons, with OK and Cancel.
 */
public class PopupSelectionWindow {

    private Component parent;
    private String title;
    private JPanel panel = new JPanel();
    /**
     * Makes the buttons exclusive. Unless the caller or user selects one, OK can come back with
     * none selected.
     */
    private ButtonGroup group = new ButtonGroup();

    public PopupSelectionWindow(Component parent, String title, String message) {
        this.parent = parent;
        this.title = title;
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(new JLabel(message));
    }

    /**
     * Adds the button as one choice and returns it, so the caller can read its state afterwards.
     */
    public JRadioButton addButton(JRadioButton button) {
        group.add(button);
        panel.add(button);
        return button;
    }

    /**
     * Shows the dialog and returns the answer (JOptionPane.OK_OPTION, CANCEL_OPTION or
     * CLOSED_OPTION); the chosen button is then the selected one.
     */
    public int makeSelection() {
        // The same panel is reused, so a second call shows the same buttons with the last
        // selection.
        return JOptionPane.showConfirmDialog(parent, panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
    }
}
