package org.telnovel.desktop.data.util.worker;

import java.io.File;

import javax.swing.SwingWorker;

import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.DataUtils;

/**
 * Writes a workflow's bundle zip in the background. When the zip is only saved (not about to be
 * published) it announces SAVE_COMPLETE with the file.
 */
public class ZipHandler extends SwingWorker<File, Void>
{
	private File file;
	private WorkflowImplementation workflow;
	private boolean publish;

	public ZipHandler(File file, WorkflowImplementation workflow, boolean publish)
	{
		this.file = file;
		this.workflow = workflow;
		this.publish = publish;
	}

	@Override
	protected File doInBackground() throws Exception
	{
		// Indeterminate progress, since bundling reports no steps.
		firePropertyChange(BundleManager.RESET_PROGRESS, null, 0);
		firePropertyChange(BundleManager.TEXT_CHANGE, null, "Saving " + file.getName());
		try
		{
			// On failure the error is logged and rethrown, so get() throws and SAVE_COMPLETE is
			// never sent.
			DataUtils.bundle(file, workflow);
		}
		catch (Exception e)
		{
			firePropertyChange(BundleManager.ADD_LOG, null, "Saving failed: " + e.getMessage());
			throw e;
		}
		firePropertyChange(BundleManager.ADD_LOG, null, "Saved " + file.getAbsolutePath());
		// When publishing, SAVE_COMPLETE is withheld and the file is only returned through get().
		// The "Saved" log line is written either way.
		if (!publish)
		{
			firePropertyChange(BundleManager.SAVE_COMPLETE, null, file);
		}
		return file;
	}
}
