package fr.callalin.i3s.util.command.process;

/**
 * A process of a ProcessStarter.
 */
public class ProcessEvent {
	private final Process process;

	public ProcessEvent(Process process) {
		this.process = process;
	}

	public Process getProcess() {
		return process;
	}
}
