package org.telnovel.desktop.gui.util.listener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.monitors.BundleListener;

/**
 * Receives the bundles the bundle workers deliver (an opened or downloaded zip) and hands each
 * one to acceptBundleFile.
 */
public abstract class DefaultBundleReceivedListener implements BundleListener {

    /**
     * Created once and kept, so the chooser reopens in the folder last used.
     */
    private JFileChooser openChooser;

    /**
     * Called with each bundle zip received.
     */
    public abstract void acceptBundleFile(File file);

    /**
     * Releases what the listener registered.
     */
    public abstract void dispose();

    /**
     * Lets the user choose a bundle zip, then opens it in the background; the bundle comes back
     * through propertyChange once it has been read.
     */
    public void open(Component parent) {
        if (openChooser == null) {
            openChooser = new JFileChooser();
            openChooser.setFileFilter(new FileNameExtensionFilter("Bundles (*.zip)", "zip"));
        }
        if (openChooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
            File file = openChooser.getSelectedFile();
            try {
                BundleManager.openBundle(file);
            } catch (ExecutionException | InterruptedException e) {
                // Failures are shown with the file name; the dialog is not reopened.
                JOptionPane.showMessageDialog(parent, e.getMessage() + ": " + file.getName());
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only DOWNLOAD_COMPLETE with a File value reaches acceptBundleFile; every other event is
        // ignored.
        if (BundleManager.DOWNLOAD_COMPLETE.equals(event.getPropertyName()) && event.getNewValue() instanceof File) {
            acceptBundleFile((File) event.getNewValue());
        }
    }
}
