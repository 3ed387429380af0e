package fr.callalin.i3s.util.command.process;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs process tasks: execute returns once the process has ended and its starter has been told
 * the outcome. shutdownNow cancels (destroys) the processes still running and stops the threads
 * that drain their streams.
 */
public class ProcessExecutor {

	/**
	 * Daemon threads, so stream drains still running do not keep the JVM alive.
	 */
	private final ExecutorService threads = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "process-stream");
		t.setDaemon(true);
		return t;
	});
	private final Set<ProcessTask> running = ConcurrentHashMap.newKeySet();

	public ProcessExecutor() {
	}

	public void execute(ProcessTask task) throws InterruptedException, ProcessException {
		// Added before the process starts, so shutdownNow can reach a task whose process is
		// running. Removed even when the run throws.
		running.add(task);
		try {
			task.getProcessStarter().run(task.getProcessEvent(), threads);
			task.run();
		} finally {
			running.remove(task);
		}
	}

	public void shutdownNow() {
		for (ProcessTask task : running) {
			task.cancel(true);
		}
		threads.shutdownNow();
	}
}
