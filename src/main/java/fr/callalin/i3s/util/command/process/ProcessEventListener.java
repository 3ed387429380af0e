package fr.callalin.i3s.util.command.process;

/**
 * Receives notifications about the lifecycle of a process.
 */
public interface ProcessEventListener {

	/**
	 * The process has been initialized but it has not been started yet.
	 */
	void processInitiated(ProcessEvent event);

	/**
	 * The process has been started.
	 */
	void processStarted(ProcessEvent event);

	/**
	 * The process has terminated.
	 */
	void processTerminated(ProcessEvent event);
}
