package fr.callalin.i3s.util.command.process;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs process tasks: feeds the output and error of the process to the starter's consumers,
 * waits for its end and reports it to the starter.
 */
public class ProcessExecutor {
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public ProcessExecutor() {
	}

	public void execute(ProcessTask task) throws InterruptedException, ProcessException {
		ProcessStarter starter = task.getProcessStarter();
		task.run();
		Process process;
		try {
			process = task.get().getProcess();
		} catch (ExecutionException e) {
			throw new ProcessException("process task failed", e.getCause());
		}
		try {
			if (starter.isAsynchronous()) {
				Future<?> out = pool.submit(() -> consume(starter.getOutput(), process.getInputStream()));
				Future<?> err = pool.submit(() -> consume(starter.getError(), process.getErrorStream()));
				out.get();
				err.get();
			} else {
				consume(starter.getOutput(), process.getInputStream());
				consume(starter.getError(), process.getErrorStream());
			}
			starter.finished(process.waitFor());
		} catch (ExecutionException e) {
			starter.finished(e.getCause() instanceof Exception ? (Exception) e.getCause() : e);
		} catch (IOException e) {
			starter.finished(e);
		}
	}

	private static Void consume(Consumer consumer, InputStream in) throws IOException {
		if (consumer != null)
			consumer.consume(in);
		else
			in.transferTo(java.io.OutputStream.nullOutputStream());
		in.close();
		return null;
	}

	public void shutdownNow() {
		pool.shutdownNow();
	}
}
