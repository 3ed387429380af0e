package org.telnovel.desktop.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.HyperlinkEvent;

import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.gui.panel.repository.RepositorySelectPanel;

/**
 * Icons and small layout helpers shared by the desktop's panels.
 */
public class InterfaceUtils {

    /**
     * Resource folder relative to the class path root, so it has no leading slash:
     * ClassLoader.getResource does not accept one.
     */
    public static final String ICON_FOLDER = "config/icons/";

    private static final int LABEL_WIDTH = 110;

    /**
     * These stay null until initImages runs, and also when the image file is missing; a button
     * built with a null icon shows no image.
     */
    public static ImageIcon ADD_ICON;
    public static ImageIcon REMOVE_ICON;
    public static ImageIcon SAVE_ICON;
    public static ImageIcon EDIT_REPO;

    /**
     * Loads the icons from the class path; panels read them when they build their buttons.
     */
    public static synchronized void initImages() {
        // ADD_ICON marks the set as loaded. If add.png is missing it stays null, and each call
        // loads all four again.
        if (ADD_ICON == null) {
            ADD_ICON = loadIcon("add.png");
            REMOVE_ICON = loadIcon("remove.png");
            SAVE_ICON = loadIcon("save.png");
            EDIT_REPO = loadIcon("edit_repo.png");
        }
    }

    private static ImageIcon loadIcon(String name) {
        URL url = getClassLoader().getResource(ICON_FOLDER + name);
        return url == null ? null : new ImageIcon(url);
    }

    public static ClassLoader getClassLoader() {
        return InterfaceUtils.class.getClassLoader();
    }

    /**
     * A read-only HTML pane whose links open in the system browser where there is one.
     */
    public static JEditorPane getEditorPane(String html) {
        JEditorPane editorPane = new JEditorPane("text/html", html);
        editorPane.setEditable(false);
        editorPane.addHyperlinkListener(e -> {
            // Only a click (ACTIVATED) counts, not hovering. A link whose href gives no URL, or a
            // platform without browse support, makes the click do nothing.
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null
                    && Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                    // toURI and browse can both throw. The error is only printed, so the user sees
                    // no message.
                    Desktop.getDesktop().browse(e.getURL().toURI());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return editorPane;
    }

    /**
     * Asks which of the stored repositories to use; null when the user cancels.
     */
    public static TELNOVELRepository getRepository(Component parent) {
        RepositorySelectPanel panel = new RepositorySelectPanel(false);
        int ret = JOptionPane.showConfirmDialog(parent, panel, "Select Repository", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        // Cancel and closing the dialog (CLOSED_OPTION) both give null.
        if (ret != JOptionPane.OK_OPTION) {
            return null;
        }
        return panel.getSelectedItem();
    }

    /**
     * A row holding a label and the given field.
     */
    public static JPanel addField(JComponent field, String label) {
        JPanel row = new JPanel(new BorderLayout(5, 2));
        JLabel jLabel = new JLabel(label + ":");
        // A fixed label width lines fields up across rows; a longer label is cut off.
        jLabel.setPreferredSize(new Dimension(LABEL_WIDTH, 20));
        row.add(jLabel, BorderLayout.LINE_START);
        row.add(field, BorderLayout.CENTER);
        // keeps its height in a vertical box
        row.setMaximumSize(new Dimension(Integer.MAX_VALUE, row.getPreferredSize().height));
        return row;
    }

    /**
     * A labelled, scrolled text area of the given height.
     */
    public static JPanel addArea(JTextArea area, String label, int height) {
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        JScrollPane scroller = new JScrollPane(area);
        // 250 is only the preferred width; the CENTER slot stretches it to the row's width.
        scroller.setPreferredSize(new Dimension(250, height));
        JPanel row = new JPanel(new BorderLayout(5, 2));
        JLabel jLabel = new JLabel(label + ":");
        jLabel.setPreferredSize(new Dimension(LABEL_WIDTH, 20));
        // Keeps the label beside the first line of a tall area instead of its middle.
        jLabel.setVerticalAlignment(JLabel.TOP);
        row.add(jLabel, BorderLayout.LINE_START);
        row.add(scroller, BorderLayout.CENTER);
        return row;
    }
}
