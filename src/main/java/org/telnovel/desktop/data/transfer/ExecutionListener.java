package org.telnovel.desktop.data.transfer;

import java.io.IOException;

import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;

/**
 * Told when the user submits the current workflow for execution.
 */
public interface ExecutionListener
{
	/**
	 * @param configuration the data configuration chosen, or null for none
	 */
	void executeWorkflow(WorkflowImplementation implementation, Configuration configuration) throws IOException;
}
