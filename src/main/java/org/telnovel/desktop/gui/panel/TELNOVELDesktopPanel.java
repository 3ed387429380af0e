package org.telnovel.desktop.gui.panel;

import javax.swing.JPanel;

/**
 * The outer panel of the desktop, the one a host program places in its own window; dialogs of
 * the desktop are centred on it.
 */
public class TELNOVELDesktopPanel extends JPanel {
}
