/*
 * Queues workflow events as deferred listener calls and delivers them first-in first-out on a
 * daemon thread. Each notify method wraps its arguments in an Event and posts it. run takes one
 * event at a time under this object's monitor, which also guards the listener list and the stop
 * flag.
 */
package fr.callalin.i3s.moteur2.execution;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * Delivers the events of a workflow to its listeners, in order, on a thread of its own so that
 * slow listeners do not hold the execution.
 */
public class ListenersThread extends Thread {

	/**
	 * One pending listener call, holding the arguments captured when it was posted.
	 */
	private interface Event {
		void send(WorkflowListener l);
	}

	private final Workflow workflow;
	private final ArrayList<WorkflowListener> listeners = new ArrayList<WorkflowListener>();
	private final LinkedList<Event> events = new LinkedList<Event>();
	private boolean stop = false;

	public ListenersThread(Workflow workflow) {
		this.workflow = workflow;
		setDaemon(true);
	}

	public synchronized void addListener(WorkflowListener l) {
		listeners.add(l);
	}

	public synchronized void removeListener(WorkflowListener l) {
		listeners.remove(l);
	}

	public synchronized boolean isEmpty() {
		return listeners.isEmpty();
	}

	/** Ends the thread once the events already queued are delivered. */
	public synchronized void stopThreadLoop() {
		stop = true;
		notifyAll();
	}

	private synchronized void post(Event e) {
		events.add(e);
		notifyAll();
	}

	public void run() {
		while (true) {
			Event e;
			ArrayList<WorkflowListener> targets;
			synchronized (this) {
				while (events.isEmpty() && !stop)
					try {
						// An interrupt is ignored and the loop checks its condition again.
						wait();
					} catch (InterruptedException ex) {
					}
				// After stop, any events still queued keep the loop going, so the thread returns
				// only once the queue is empty.
				if (events.isEmpty())
					return;
				e = events.removeFirst();
				// Listeners are called on a copy, outside the lock, so a listener can post events
				// or change the list without deadlock. A listener added now misses this event.
				targets = new ArrayList<WorkflowListener>(listeners);
			}
			for (WorkflowListener l : targets)
				e.send(l);
		}
	}

	public void notifyStarted(int id, int key) {
		post(l -> l.executionStarted(workflow, id, key));
	}

	public void notifyCompleted(boolean completed) {
		post(l -> l.executionCompleted(workflow, completed));
	}

	public void notifyRun(Processor p) {
		post(l -> l.processorRun(workflow, p));
	}

	public void notifyRan(Processor p, int n, boolean completed, DataLine line, HashMap<OutputPort, Data> produced) {
		post(l -> l.processorRan(workflow, p, n, completed, line, produced));
	}

	public void notifyFailed(Processor p, int n, boolean completed, String error) {
		post(l -> l.processorFailed(workflow, p, n, completed, error));
	}

	public void notifyReceived(Processor p, String port, DataItem item) {
		post(l -> l.processorReceived(workflow, p, port, item));
	}
}
