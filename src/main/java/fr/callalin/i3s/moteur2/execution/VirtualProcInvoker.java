package fr.callalin.i3s.moteur2.execution;

import engine.Task;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.VirtualProc;

import java.util.HashMap;

/**
 * The invoker of the VirtualProc processors of a workflow: each invocation is a job of engine.Task
 * made from the processor's descriptor (the descriptor, then the values of the input ports it
 * names), submitted and then polled until it has ended, in a thread of its own. The output ports
 * the descriptor names get the job's results.
 */
public class VirtualProcInvoker extends Invoker {
	/** Job statuses given by Task.updateStatus. */
	static final int DONE = 0, RUNNING = 1;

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
	protected void invoke(final Invocation invocation) {
		Thread job = new Thread(() -> run(invocation), "vproc " + invocation.getProcessor().getName());
		job.setDaemon(true);
		job.start();
	}

	private void run(Invocation invocation) {
		VirtualProc proc = (VirtualProc) invocation.getProcessor();
		Task task;
		try {
			String descriptor = proc.getDescriptor().toString();
			String[] names = Task.parseInputs(descriptor);
			// ins[0] is the descriptor, followed by one value per input name in descriptor order:
			// names {a, b} give {descriptor, a's value, b's value}.
			String[] ins = new String[names.length + 1];
			ins[0] = descriptor;
			for (int i = 0; i < names.length; i++) {
				Data d = invocation.getDataLine().get((InputPort) proc.getInputPort(names[i]));
				// An absent or array datum goes to the job as null. An item goes as its
				// String.valueOf text.
				ins[i + 1] = d == null || d.isArray() ? null : String.valueOf(((DataItem) d).getValue());
			}
			String[] outputs = Task.parseOutputs(descriptor);
			// Results are read from index 1, so output i takes results[i + 1].
			task = new Task(proc.getName(), outputs.length + 1);
			task.submitJob(ins, false, task.getSubmissionFile(ins));
			// Set to RUNNING so the poll runs at least once. Any other status ends the poll, and
			// every status but DONE is a failure.
			task.setStatus(RUNNING);
			while (task.getStatus() == RUNNING) {
				// Polls every 100 ms with no limit of its own.
				Thread.sleep(100);
				task.setStatus(task.updateStatus(task.getStatus(), task.getRetry(), task.getJobId(), "",
						task.getTimeout(), task.getGridType(), task));
			}
			if (task.getStatus() != DONE) {
				notifyFailed(invocation, "processor " + proc.getName() + ": job " + task.getJobId()
						+ " failed (status " + task.getStatus() + ")");
				return;
			}
			String[] results = task.getResults();
			for (int i = 0; i < outputs.length; i++) {
				OutputPort port = (OutputPort) proc.getOutputPort(outputs[i]);
				// Output names that match no port are skipped.
				if (port != null)
					invocation.getProduced().put(port, new DataItem(results[i + 1], (int[]) null));
			}
		} catch (Exception e) {
			// The exception's toString is reported, so its class name shows along with the
			// message.
			notifyFailed(invocation, "processor " + proc.getName() + ": " + e);
			return;
		}
		notifyRan(invocation);
	}
}
