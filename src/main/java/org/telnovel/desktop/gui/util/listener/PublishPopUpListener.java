package org.telnovel.desktop.gui.util.listener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;

import javax.swing.JOptionPane;

import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.monitors.BundleListener;

/**
 * Tells the user, in a pop-up, that a bundle was published and what the repository answered
 * (the workflow id).
 */
public class PublishPopUpListener implements BundleListener {

    private Component parent;

    public PublishPopUpListener(Component parent) {
        this.parent = parent;
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Other events are ignored. The value is shown as it is, so a missing id prints as "null".
        if (BundleManager.PUBLISH_COMPLETE.equals(event.getPropertyName())) {
            JOptionPane.showMessageDialog(parent, "Bundle published, workflow " + event.getNewValue(),
                    "Publish Complete", JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
