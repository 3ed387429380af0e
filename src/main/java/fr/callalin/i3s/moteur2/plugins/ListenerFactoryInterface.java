package fr.callalin.i3s.moteur2.plugins;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;

/**
 * A plugin that creates a listener for each workflow the server runs.
 */
public interface ListenerFactoryInterface {
	/**
	 * Called once per workflow the server runs. A PluginException means no listener for that run.
	 */
	WorkflowListener createWorkflowListner(Workflow workflow) throws PluginException;
}
