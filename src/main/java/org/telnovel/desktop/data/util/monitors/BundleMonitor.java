package org.telnovel.desktop.data.util.monitors;

import java.util.ArrayList;
import java.util.List;

/**
 * The listeners BundleManager attaches to each worker it starts.
 */
public class BundleMonitor
{
	/**
	 * Static and shared by every worker in the process, guarded by the class lock.
	 */
	private static final List<BundleListener> listeners = new ArrayList<BundleListener>();

	public static synchronized void addListener(BundleListener listener)
	{
		listeners.add(listener);
	}

	/**
	 * A copy, so a worker being set up is not disturbed by later changes.
	 */
	public static synchronized List<BundleListener> getListeners()
	{
		return new ArrayList<BundleListener>(listeners);
	}

	public static synchronized void clearListners()
	{
		listeners.clear();
	}
}
