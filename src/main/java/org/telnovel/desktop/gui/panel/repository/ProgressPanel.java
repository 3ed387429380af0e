/*
 * Registers itself as a bundle listener on construction and turns worker events into the status
 * label, the progress bar and a text log. The event name picks the update. Text changes set the
 * label. Reset makes the bar indeterminate, while init sets its maximum and increments advance it.
 * Log events append to or empty the log, and any completion event fills the bar and shows "Done".
 * The log grows across operations until a CLEAR_LOG event and is shown on demand in a dialog.
 */
package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.monitors.BundleListener;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;

/**
 * Shows the progress the bundle workers report (saving, publishing, opening, downloading) and
 * keeps their log, which the Log button displays.
 */
public class ProgressPanel extends JPanel implements BundleListener, ActionListener {

    private Component parent;
    private JLabel status = new JLabel(" ");
    private JProgressBar progressBar = new JProgressBar();
    private JButton logButton = new JButton("Log");
    /**
     * One line per ADD_LOG event, kept for the panel's lifetime unless CLEAR_LOG empties it.
     */
    private StringBuilder log = new StringBuilder();

    public ProgressPanel(Component parent) {
        this.parent = parent;
        setLayout(new BorderLayout(5, 0));
        status.setPreferredSize(new Dimension(220, 20));
        progressBar.setPreferredSize(new Dimension(120, 20));
        logButton.addActionListener(this);
        add(status, BorderLayout.LINE_START);
        add(progressBar, BorderLayout.CENTER);
        add(logButton, BorderLayout.LINE_END);
        // The panel registers through the static monitor in its constructor, so updates start as
        // soon as it exists.
        BundleMonitor.addListener(this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        String name = event.getPropertyName();
        Object value = event.getNewValue();
        if (BundleManager.TEXT_CHANGE.equals(name)) {
            status.setText(String.valueOf(value));
        } else if (BundleManager.RESET_PROGRESS.equals(name)) {
            progressBar.setIndeterminate(true);
            progressBar.setValue(0);
        } else if (BundleManager.INIT_PROGRESS.equals(name)) {
            progressBar.setIndeterminate(false);
            // INIT_PROGRESS and FILE_INCREMENT values must be Integers; Publisher sends 1 and then
            // 1, giving 1 of 1, a full bar.
            progressBar.setMaximum((Integer) value);
            progressBar.setValue(0);
        } else if (BundleManager.FILE_INCREMENT.equals(name)) {
            progressBar.setValue(progressBar.getValue() + (Integer) value);
        } else if (BundleManager.ADD_LOG.equals(name)) {
            log.append(value).append('\n');
        } else if (BundleManager.CLEAR_LOG.equals(name)) {
            log.setLength(0);
        } else if (BundleManager.SAVE_COMPLETE.equals(name) || BundleManager.PUBLISH_COMPLETE.equals(name)
                || BundleManager.DOWNLOAD_COMPLETE.equals(name)) {
            // A bar left indeterminate by RESET_PROGRESS (as ZipHandler sends) becomes determinate
            // and full here.
            progressBar.setIndeterminate(false);
            progressBar.setValue(progressBar.getMaximum());
            status.setText("Done");
        } else if ("state".equals(name) && "DONE".equals(String.valueOf(value)) && progressBar.isIndeterminate()) {
            // a worker that ended without announcing completion (it failed)
            progressBar.setIndeterminate(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The dialog shows a copy of the log as it stands now, read-only and scrollable; later
        // events do not update an open dialog.
        JTextArea area = new JTextArea(log.toString(), 15, 50);
        area.setEditable(false);
        JOptionPane.showMessageDialog(parent, new JScrollPane(area), "Log", JOptionPane.PLAIN_MESSAGE);
    }
}
