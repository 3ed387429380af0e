package fr.callalin.i3s.util.command.process;

import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * A FutureTask bound to a ProcessStarter whose "get" method
 * returns the ProcessEvent of the process.
 */
public class ProcessTask extends FutureTask<ProcessEvent> {

	private ProcessStarter processStarter;
	private ProcessEvent processEvent;

	public ProcessTask(ProcessStarter processStarter, List<String> arguments, ProcessEvent processEvent) {
		// The body does nothing, so get returns the given ProcessEvent once the task has run.
		super(new Runnable() {
			public void run() {

			}
		}, processEvent);

		this.processStarter = processStarter;
		this.processEvent = processEvent;
	}

	public ProcessStarter getProcessStarter() {
		return processStarter;
	}

	public void setProcessStarter(ProcessStarter processStarter) {
		this.processStarter = processStarter;
	}

	ProcessEvent getProcessEvent() {
		return processEvent;
	}

	@Override
	public boolean cancel(boolean interrupt) {
		// Do not attempt to destroy twice
		if (isDone()) {
			// Already finished or cancelled: the process is not destroyed again, and super.cancel
			// returns false.
			return super.cancel(interrupt);
		}

		// Destroy the underlying process before cancelling the task
		Process process = processEvent.getProcess();
		// With no process in the event, only the task itself is cancelled.
		if (process != null) {
			process.destroy();
		}

		return super.cancel(interrupt);
	}
}
