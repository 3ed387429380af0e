/*
 * Keeps the workflow and configuration last set and, on notifyOfWorkflow, passes both to each
 * registered listener in registration order. Values never set are passed on as null.
 */
package org.telnovel.desktop.data.transfer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;

/**
 * Holds the workflow and configuration to execute and hands them to the registered listeners.
 */
public class ExecutionController
{
	private List<ExecutionListener> listeners = new ArrayList<ExecutionListener>();
	private WorkflowImplementation workflow;
	private Configuration configuration;

	public void addExecutionListener(ExecutionListener listener)
	{
		listeners.add(listener);
	}

	public void removeExecutionListener(ExecutionListener listener)
	{
		listeners.remove(listener);
	}

	public void removeAllExecutionListners()
	{
		listeners.clear();
	}

	public boolean hasListeners()
	{
		return !listeners.isEmpty();
	}

	public void setWorkflow(WorkflowImplementation workflow)
	{
		this.workflow = workflow;
	}

	public void setConfiguration(Configuration configuration)
	{
		this.configuration = configuration;
	}

	public void notifyOfWorkflow() throws IOException
	{
		// Iterates over a copy so a listener may add or remove listeners while being notified. An
		// IOException from one listener stops the rest.
		for (ExecutionListener listener : new ArrayList<ExecutionListener>(listeners))
		{
			listener.executeWorkflow(workflow, configuration);
		}
	}
}
