package fr.callalin.i3s.moteur2.execution;

import java.util.HashMap;

/**
 * The invoker of the Gasw processors of a workflow. Running them needs the execution backend
 * (see the engine execution issue); until then each invocation is reported as failed.
 */
public class GaswInvoker extends Invoker {
	private static final HashMap<Workflow, GaswInvoker> invokers = new HashMap<Workflow, GaswInvoker>();

	public static GaswInvoker getInvoker(Workflow workflow) {
		GaswInvoker invoker;
		synchronized (invokers) {
			invoker = invokers.get(workflow);
			if (invoker == null)
				invokers.put(workflow, invoker = new GaswInvoker(workflow));
		}
		if (invoker.thread == null)
			invoker.startInvoker();
		return invoker;
	}

	protected GaswInvoker(Workflow workflow) {
		super(workflow);
	}

	@Override
	protected void invoke(Invocation invocation) {
		notifyFailed(invocation, "processor " + invocation.getProcessor().getName()
				+ ": Gasw execution is not available");
	}
}
