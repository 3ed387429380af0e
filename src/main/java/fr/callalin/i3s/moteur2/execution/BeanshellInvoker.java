/*
 * Runs Beanshell invocations on one interpreter that every workflow in the process shares. The
 * interpreter is built with the log of the first workflow that asks for it. Each invocation sets
 * the input variables, evaluates the script, then reads and clears the variables before reporting.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.exceptions.BeanshellException;
import fr.callalin.i3s.moteur2.processor.Beanshell;

import java.util.HashMap;

/**
 * Runs the Beanshell processors of a workflow, one invocation at a time, on the invoker's thread.
 */
public class BeanshellInvoker extends Invoker {
	private static BeanshellInterpreter bs;
	private static final HashMap<Workflow, BeanshellInvoker> invokers = new HashMap<Workflow, BeanshellInvoker>();

	/** The invoker of the workflow; null if no interpreter can be made. */
	public static BeanshellInvoker getInvoker(Workflow workflow) {
		BeanshellInvoker invoker;
		synchronized (invokers) {
			invoker = invokers.get(workflow);
			if (invoker == null) {
				if (bs == null)
					try {
						bs = new BeanshellInterpreter(workflow.getLog());
					} catch (Exception e) {
						if (workflow.getLog() != null)
							workflow.getLog().warning("Unable to execute beanshell: " + e);
						return null;
					}
				invoker = new BeanshellInvoker(workflow);
				invokers.put(workflow, invoker);
			}
		}
		if (invoker.thread == null)
			invoker.startInvoker();
		return invoker;
	}

	protected BeanshellInvoker(Workflow workflow) {
		super(workflow);
	}

	@Override
	protected void invoke(Invocation invocation) {
		Beanshell proc = (Beanshell) invocation.getProcessor();
		String error;
		// Each interpreter method locks on its own. This lock keeps set, eval and unset of one
		// invocation together, so another workflow's variables cannot slip in between them.
		synchronized (bs) {
			try {
				bs.set(proc, invocation.getDataLine());
				bs.invoke(proc, proc.getCode());
				error = bs.unsset(proc, invocation.getProduced());
			} catch (BeanshellException e) {
				// Clears whatever variables a failed set or eval left behind. Outputs and the
				// returned error are discarded, and the exception's message is the one reported.
				bs.unsset(proc, new HashMap<>());
				error = e.getMessage();
			}
		}
		if (error != null)
			notifyFailed(invocation, "Beanshell execution failure: processor " + proc.getName() + ": " + error);
		else
			notifyRan(invocation);
	}
}
