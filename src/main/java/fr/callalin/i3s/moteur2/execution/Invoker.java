package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Runs the invocations of a kind of processors in a workflow. Invocations are queued to the
 * invoker's thread, which hands them to invoke(Invocation); the subclass reports each one with
 * notifyRan or notifyFailed. An invocation is active from its submission until then.
 */
public abstract class Invoker {

	/**
	 * Every invoker of each workflow, so that isOneActive and terminateAll can reach them. Entries
	 * are never removed.
	 */
	private static final HashMap<Workflow, ArrayList<Invoker>> registry = new HashMap<Workflow, ArrayList<Invoker>>();

	protected Workflow workflow;
	/**
	 * Null until started and again after terminate. Readers copy it to a local first, since
	 * terminate may clear it concurrently.
	 */
	protected InvokerThread thread = null;

	protected Invoker(Workflow workflow) {
		this.workflow = workflow;
		synchronized (registry) {
			ArrayList<Invoker> l = registry.get(workflow);
			if (l == null)
				registry.put(workflow, l = new ArrayList<Invoker>());
			l.add(this);
		}
	}

	/** An invocation of a processor on a data line, and what it produced. */
	public static class Invocation {
		private final Processor processor;
		private final DataLine line;
		private final HashMap<OutputPort, Data> produced = new HashMap<OutputPort, Data>();

		Invocation(Processor processor, DataLine line) {
			this.processor = processor;
			this.line = line;
		}

		public Processor getProcessor() {
			return processor;
		}

		public DataLine getDataLine() {
			return line;
		}

		public HashMap<OutputPort, Data> getProduced() {
			return produced;
		}
	}

	/** The thread handing queued invocations to the invoker, and the set of active ones. */
	protected class InvokerThread extends Thread {
		private final LinkedList<Invocation> queue = new LinkedList<Invocation>();
		private final HashSet<Invocation> active = new HashSet<Invocation>();
		private boolean stop = false;

		InvokerThread() {
			setDaemon(true);
		}

		public void run() {
			while (true) {
				Invocation inv;
				synchronized (this) {
					// The loop rechecks after every wakeup. Interrupts are swallowed, so only
					// terminate ends the thread, and any invocations still queued then are
					// dropped.
					while (queue.isEmpty() && !stop)
						try {
							wait();
						} catch (InterruptedException e) {
						}
					if (stop)
						return;
					inv = queue.removeFirst();
				}
				// Called outside the lock, so add, remove and isActive do not wait while a
				// subclass runs a job.
				invoke(inv);
			}
		}

		synchronized void add(Invocation inv) {
			// Marked active before it is queued, so isOneActive sees no gap between submission and
			// start.
			active.add(inv);
			queue.add(inv);
			notify();
		}

		/** Withdraws an invocation that will give no result. */
		public void remove(Invocation inv) {
			boolean removed;
			synchronized (this) {
				removed = active.remove(inv);
			}
			// withdrawn is called at most once, only for an invocation still active, and outside
			// the lock.
			if (removed)
				inv.getProcessor().withdrawn();
		}

		void finish(Invocation inv) {
			synchronized (this) {
				active.remove(inv);
			}
			// The workflow's loop ends the run once nothing is active; it is woken here, since the
			// results were pushed before the invocation stopped being active.
			synchronized (workflow) {
				workflow.notify();
			}
		}

		synchronized boolean isActive() {
			return !active.isEmpty();
		}

		synchronized void terminate() {
			stop = true;
			notify();
		}
	}

	public void startInvoker() {
		thread = new InvokerThread();
		thread.start();
	}

	/** Submits an invocation of the processor on the line. */
	public void invoke(Processor processor, DataLine line) {
		// Starts the thread when it was never started or has been cleared by terminate.
		if (thread == null)
			startInvoker();
		Invocation inv = new Invocation(processor, line);
		// The processor and the listeners learn of the submission before the thread can report a
		// result for it.
		processor.submitted(line);
		workflow.notifyRun(processor);
		thread.add(inv);
	}

	protected abstract void invoke(Invocation invocation);

	protected void terminate() {
		if (thread != null)
			thread.terminate();
		thread = null;
	}

	/** Reports a successful invocation: its results go on to the next processors. */
	protected void notifyRan(Invocation invocation) {
		Processor p = invocation.getProcessor();
		p.ran(invocation.getDataLine(), invocation.getProduced());
		workflow.notifyRan(p, p.getNRuns(), invocation.getDataLine(), invocation.getProduced());
		// After terminate the thread is null, and the invocation is then not marked finished.
		InvokerThread t = thread;
		if (t != null)
			t.finish(invocation);
	}

	protected void notifyFailed(Invocation invocation, String error) {
		Processor p = invocation.getProcessor();
		p.failed(error);
		workflow.notifyFailed(p, p.getFailures().size(), error);
		InvokerThread t = thread;
		if (t != null)
			t.finish(invocation);
	}

	/** The plain value of a datum for a job: a list for an array. */
	static Object toValue(Data d) {
		if (d == null)
			return null;
		// An array goes to a job as an ArrayList. Any other datum is taken to be a DataItem.
		return d.isArray() ? ((DataArray) d).toArrayList() : ((DataItem) d).getValue();
	}

	/** The datum of a job's result: an array for a list. */
	static Data toData(Object v) {
		// Any List becomes a DataArray. Everything else, null included, becomes a DataItem with no
		// index.
		return v instanceof List ? new DataArray((List<?>) v) : new DataItem(v, (int[]) null);
	}

	private static ArrayList<Invoker> invokers(Workflow workflow) {
		synchronized (registry) {
			ArrayList<Invoker> l = registry.get(workflow);
			// A copy is taken under the lock so that callers iterate without holding it.
			return l == null ? new ArrayList<Invoker>() : new ArrayList<Invoker>(l);
		}
	}

	/** True while an invocation of the workflow is queued or running. */
	public static boolean isOneActive(Workflow workflow) {
		for (Invoker i : invokers(workflow)) {
			InvokerThread t = i.thread;
			if (t != null && t.isActive())
				return true;
		}
		return false;
	}

	public static void terminateAll(Workflow workflow) {
		for (Invoker i : invokers(workflow))
			i.terminate();
	}

	/**
	 * Sends the workflow inputs their data: constants their value, the other inputs the items of
	 * their array (with their indices) and the ends of its arrays.
	 */
	public static void dispatchInputs(Workflow workflow, HashMap<Input, DataArray> inputs) {
		for (Input in : workflow.getInputs()) {
			if (in.isConstant()) {
				Constant c = (Constant) in;
				// A scalar constant is one item at the empty index. A non-scalar one is an array
				// of one: the item at [0], then the end marker at [1] with depth 1.
				if (c.isScalar())
					push(workflow, in, new DataItem(c.getValue(), new int[0]));
				else {
					push(workflow, in, new DataItem(c.getValue(), 0));
					push(workflow, in, new DataItem(new int[] { 1 }, 1));
				}
			} else if (inputs != null && inputs.get(in) != null)
				pushArray(workflow, in, inputs.get(in), new int[0]);
			// Every input is marked completed and reported as run once, even one that received no
			// data.
			in.setCompleted(true);
			workflow.notifyRan(in, 1, null, null);
		}
	}

	private static void pushArray(Workflow workflow, Input in, DataArray a, int[] prefix) {
		for (int i = 0; i < a.size(); i++) {
			// Index path of this element, e.g. prefix [2] and i 0 give [2, 0].
			int[] idx = Data.append(prefix, i);
			Data d = a.get(i);
			// Null and void elements are both pushed as an item carrying only its index.
			if (d == null)
				push(workflow, in, new DataItem(idx));
			else if (d.isArray())
				pushArray(workflow, in, (DataArray) d, idx);
			else if (d.isVoid())
				push(workflow, in, new DataItem(idx));
			else
				push(workflow, in, new DataItem(((DataItem) d).getValue(), idx, ((DataItem) d).getTags()));
		}
		// After the elements comes an end marker at index size, with the array's depth but at
		// least 1. A flat array of 3 under [] ends at [3].
		push(workflow, in, new DataItem(Data.append(prefix, a.size()), Math.max(1, a.getDepth())));
	}

	private static void push(Workflow workflow, Input in, DataItem item) {
		in.pushValue(item);
		workflow.notifyReceived(in, "", item);
	}
}
