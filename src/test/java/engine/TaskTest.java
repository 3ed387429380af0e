/*
 * Writes a job description, parses its inputs and outputs, submits jobs from it, and polls their
 * status until they finish.
 */
package engine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Task's native methods through the libTask stand-in: jobs run on this machine. */
class TaskTest {

	@TempDir
	Path dir;

	/**
	 * Polls every 50 ms, up to 200 times or 10 s, while the status is 1, and returns the last
	 * status it got.
	 */
	private int waitFor(Task t) throws InterruptedException {
		int status = 1;
		for (int i = 0; i < 200 && status == 1; i++) {
			Thread.sleep(50);
			status = t.updateStatus(t.getStatus(), t.getRetry(), t.getJobId(), "", t.getTimeout(), t.getGridType(), t);
		}
		return status;
	}

	@Test
	void submittedJobRunsAndWritesItsOutputs() throws Exception {
		Path desc = dir.resolve("add.desc");
		// Each job writes a + b to its output and exits with a as its status.
		Files.writeString(desc, "input a\ninput b\noutput sum\ncommand echo $((a + b)) > \"$sum\"\ncommand exit $a\n");
		String uri = desc.toUri().toString();
		assertArrayEquals(new String[] {"a", "b"}, Task.parseInputs(uri));
		assertArrayEquals(new String[] {"sum"}, Task.parseOutputs(uri));

		Task t = new Task("add", 2);
		// The description's URI comes first, followed by the values of a and b.
		String[] ins = {uri, "0", "3"};
		String jdl = t.getSubmissionFile(ins);
		String[] results = t.submitJob(ins, false, jdl);
		assertEquals(0, waitFor(t));
		// results[1] is the output file, which holds 0 + 3.
		assertEquals("3", Files.readString(Paths.get(results[1])).trim());

		String[] failing = {uri, "4", "5"};
		t.submitJob(failing, false, t.getSubmissionFile(failing));
		// An exit status of 4 is expected to show as status 2.
		assertEquals(2, waitFor(t));
	}
}
