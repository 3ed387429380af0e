package org.telnovel.desktop.data.util.worker;

import java.io.File;

import javax.swing.SwingWorker;

import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.util.BundleManager;

/**
 * Checks in the background that a local file reads as a bundle, then hands it on to the
 * listeners as a received bundle (DOWNLOAD_COMPLETE with the file).
 */
public class Opener extends SwingWorker<File, Void>
{
	private File file;

	public Opener(File file)
	{
		this.file = file;
	}

	@Override
	protected File doInBackground() throws Exception
	{
		firePropertyChange(BundleManager.TEXT_CHANGE, null, "Opening " + file.getName());
		try
		{
			// The object is dropped; only whether the file reads as a bundle matters. On failure
			// the error is logged and rethrown, so get() throws and DOWNLOAD_COMPLETE is never
			// sent.
			new TELNOVELBundle(file);
		}
		catch (Exception e)
		{
			firePropertyChange(BundleManager.ADD_LOG, null, "Could not open " + file.getName() + ": " + e.getMessage());
			throw e;
		}
		// The same event as Downloader, so listeners treat an opened local file like a downloaded
		// one.
		firePropertyChange(BundleManager.DOWNLOAD_COMPLETE, null, file);
		return file;
	}
}
