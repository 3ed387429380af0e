package org.telnovel.desktop.data.util.monitors;

import java.beans.PropertyChangeListener;

/**
 * Receives the events the bundle workers fire (see the event names in BundleManager).
 */
public interface BundleListener extends PropertyChangeListener
{
}
