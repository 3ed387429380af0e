package fr.callalin.i3s.util.command.process;

import java.util.EventObject;
import java.util.List;

/**
 * The event of one process, raised by its ProcessStarter: it holds the command words and, once the
 * process has been started, the process itself.
 */
public class ProcessEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final List<String> command;
	/**
	 * Volatile because the thread running the starter sets it while others may read it. Transient
	 * so serialising the event leaves the process out.
	 */
	private transient volatile Process process;

	public ProcessEvent(ProcessStarter source, List<String> command) {
		super(source);
		this.command = command;
	}

	/**
	 * @return the process, or null while it has not been started
	 */
	public Process getProcess() {
		return process;
	}

	List<String> getCommand() {
		return command;
	}

	void setProcess(Process process) {
		this.process = process;
	}
}
