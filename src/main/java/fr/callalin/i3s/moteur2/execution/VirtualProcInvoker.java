package fr.callalin.i3s.moteur2.execution;

import java.util.HashMap;

/**
 * The invoker of the VirtualProc processors of a workflow. Running them needs the execution backend
 * (see the engine execution issue); until then each invocation is reported as failed.
 */
public class VirtualProcInvoker extends Invoker {
	private static final HashMap<Workflow, VirtualProcInvoker> invokers = new HashMap<Workflow, VirtualProcInvoker>();

	public static VirtualProcInvoker getInvoker(Workflow workflow) {
		VirtualProcInvoker invoker;
		synchronized (invokers) {
			invoker = invokers.get(workflow);
			if (invoker == null)
				invokers.put(workflow, invoker = new VirtualProcInvoker(workflow));
		}
		if (invoker.thread == null)
			invoker.startInvoker();
		return invoker;
	}

	protected VirtualProcInvoker(Workflow workflow) {
		super(workflow);
	}

	@Override
	protected void invoke(Invocation invocation) {
		notifyFailed(invocation, "processor " + invocation.getProcessor().getName()
				+ ": VirtualProc execution is not available");
	}
}
