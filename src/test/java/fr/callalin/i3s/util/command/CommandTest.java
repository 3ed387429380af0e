/*
 * Runs shell commands through Command and through a ProcessStarter subclass. Command.run returns
 * the exit code and leaves stdout and stderr in separate files. Recorder collects what
 * ProcessExecutor reports: an exit code for a process that ran, or an exception for one that could
 * not start. The second test checks this in both asynchronous and synchronous mode.
 */
package fr.callalin.i3s.util.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.callalin.i3s.util.command.process.Pipe;
import fr.callalin.i3s.util.command.process.ProcessExecutor;
import fr.callalin.i3s.util.command.process.ProcessStarter;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandTest {

	@Test
	void runWritesOutputAndErrorFiles() throws Exception {
		Command command = new Command(List.of("sh", "-c", "echo out-line; echo err-line >&2"));
		assertEquals(0, command.run());
		assertEquals("out-line", Files.readString(command.getOutput().toPath()).trim());
		assertEquals("err-line", Files.readString(command.getError().toPath()).trim());
	}

	/** Records what the executor reports. */
	static class Recorder extends ProcessStarter {
		final List<Object> outcomes = new ArrayList<>();

		@Override
		protected void finished(int returnCode) {
			outcomes.add(returnCode);
		}

		@Override
		protected void finished(Exception exception) {
			outcomes.add(exception);
		}
	}

	@Test
	void starterGetsPipedStreamsAndOutcome() throws Exception {
		for (boolean asynchronous : new boolean[] {true, false}) {
			Recorder r = new Recorder();
			ByteArrayOutputStream both = new ByteArrayOutputStream();
			r.setAsynchronous(asynchronous);
			// Both pipes write into one buffer, so a and b make its size 2 whichever arrives
			// first.
			r.setOutput(new Pipe(null, both));
			r.setError(new Pipe(null, both));
			ProcessExecutor exec = new ProcessExecutor();
			exec.execute(r.getProcessTask(List.of("sh", "-c", "printf a; printf b >&2; exit 3")));
			exec.execute(r.getProcessTask(List.of("/nonexistent/program")));
			// shutdownNow comes straight after the two tasks, yet both outcomes must already be
			// recorded in submission order: exit code 3, then an IOException for the missing
			// program.
			exec.shutdownNow();
			assertEquals(2, both.size());
			assertEquals(3, r.outcomes.get(0));
			assertTrue(r.outcomes.get(1) instanceof java.io.IOException);
		}
	}
}
