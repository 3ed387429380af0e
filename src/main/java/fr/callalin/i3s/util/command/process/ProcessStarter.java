package fr.callalin.i3s.util.command.process;

import java.io.IOException;
import java.util.List;

/**
 * Starts processes whose standard output and error go to consumers; the executor running the
 * task reports the end of the process through finished.
 */
public abstract class ProcessStarter {
	private boolean asynchronous = false;
	private Consumer output;
	private Consumer error;

	/**
	 * With true, the output and the error are consumed at the same time on threads of their own;
	 * with false, one after the other.
	 */
	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}

	public boolean isAsynchronous() {
		return asynchronous;
	}

	public void setOutput(Consumer output) {
		this.output = output;
	}

	public Consumer getOutput() {
		return output;
	}

	public void setError(Consumer error) {
		this.error = error;
	}

	public Consumer getError() {
		return error;
	}

	/** Starts the process of the command words, as a task for a ProcessExecutor. */
	public ProcessTask getProcessTask(List<String> arguments) throws IOException {
		Process process = new ProcessBuilder(arguments).start();
		return new ProcessTask(this, arguments, new ProcessEvent(process));
	}

	/** The process has ended with this code. */
	protected abstract void finished(int returnCode) throws ProcessException;

	/** The process could not be followed to its end. */
	protected abstract void finished(Exception exception) throws ProcessException;
}
