package fr.callalin.i3s.util.command.process;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * Starts processes and hands their standard output and error to consumers. A subclass learns
 * the outcome of each process through finished(int) (its return code) or finished(Exception)
 * (it could not be run).
 */
public abstract class ProcessStarter {

	private boolean asynchronous;
	private Consumer output;
	private Consumer error;

	/**
	 * @param asynchronous true drains the output and the error at the same time, each in its own
	 *                     thread; false drains the output, then the error, in the caller's thread
	 */
	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
	}

	/**
	 * @param output consumer of the standard output; with none it is discarded
	 */
	public void setOutput(Consumer output) {
		this.output = output;
	}

	/**
	 * @param error consumer of the standard error; with none it is discarded
	 */
	public void setError(Consumer error) {
		this.error = error;
	}

	/**
	 * @return a task for a ProcessExecutor that runs the given command words
	 */
	public ProcessTask getProcessTask(List<String> arguments) {
		return new ProcessTask(this, arguments, new ProcessEvent(this, arguments));
	}

	protected abstract void finished(int returnCode) throws ProcessException;

	protected abstract void finished(Exception exception) throws ProcessException;

	/**
	 * Starts the event's process, drains its streams, waits for it and reports its outcome.
	 */
	void run(ProcessEvent event, ExecutorService threads) throws InterruptedException, ProcessException {
		ProcessBuilder builder = new ProcessBuilder(event.getCommand());
		// Discarding when there is no consumer keeps the process from blocking on a full pipe that
		// nobody reads.
		if (output == null) {
			builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		}
		if (error == null) {
			builder.redirectError(ProcessBuilder.Redirect.DISCARD);
		}
		Process process;
		try {
			process = builder.start();
			// Closing standard input tells the process no input will come, so one that reads it
			// gets end of stream.
			process.getOutputStream().close();
		} catch (IOException e) {
			finished(e);
			return;
		}
		// Set only after a successful start, so getProcess stays null when start fails.
		event.setProcess(process);
		try {
			if (asynchronous) {
				// Each stream is drained in its own thread. Both are read to the end before
				// waitFor is reached.
				Future<?> out = drain(threads, output, process.getInputStream());
				Future<?> err = drain(threads, error, process.getErrorStream());
				out.get();
				err.get();
			} else {
				if (output != null) {
					output.consume(process.getInputStream());
				}
				if (error != null) {
					error.consume(process.getErrorStream());
				}
			}
		} catch (IOException e) {
			process.destroy();
			finished(e);
			return;
		} catch (ExecutionException e) {
			process.destroy();
			// Reports the drain's own exception, such as an IOException from a consumer, instead
			// of the wrapper.
			finished((Exception) e.getCause());
			return;
		}
		// Reached only after both streams were read to the end. The return code goes to
		// finished(int).
		finished(process.waitFor());
	}

	private static Future<?> drain(ExecutorService threads, final Consumer consumer, final InputStream stream) {
		return threads.submit(() -> {
			// A null consumer means that stream was redirected to DISCARD, so there is nothing to
			// read.
			if (consumer != null) {
				consumer.consume(stream);
			}
			return null;
		});
	}
}
