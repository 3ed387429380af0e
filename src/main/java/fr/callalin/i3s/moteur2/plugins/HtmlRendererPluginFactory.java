package fr.callalin.i3s.moteur2.plugins;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;

import java.io.File;

/**
 * The html-renderer plugin the server preferences register when they ask for HTML: each run of
 * the server gets an HtmlRendererListener writing its page under the configured HTML root.
 */
public class HtmlRendererPluginFactory implements ListenerFactoryInterface {

	public WorkflowListener createWorkflowListner(Workflow workflow) throws PluginException {
		// The root is read on each call, and a missing or empty root fails the plugin for that
		// workflow.
		String root = ServerPreferences.getPreferences().getHtmlRoot();
		if (root == null || root.isEmpty())
			throw new PluginException("no HTML root in the server configuration");
		// Each workflow gets its own listener, so counts and failures are never shared between
		// runs.
		return new HtmlRendererListener(new File(root));
	}
}
