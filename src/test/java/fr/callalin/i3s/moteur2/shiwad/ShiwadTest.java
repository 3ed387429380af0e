/*
 * Exercises bundle creation and the desktop integration for engine workflows. home points
 * user.home at a temporary directory before any test, so files the desktop writes under the home
 * land there. createBundle is checked by reading the zip back. The two GUI tests, skipped without
 * a display, drive Swing windows through the answer and choose helpers and wait for asynchronous
 * saves or runs.
 */
package fr.callalin.i3s.moteur2.shiwad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.telnovel.desktop.gui.DesktopTest.answer;
import static org.telnovel.desktop.gui.DesktopTest.choose;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JOptionPane;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.gui.TELNOVELDesktop;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.gui.WorkflowFrame;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;

/**
 * Bundles of engine workflows (the image needs graphviz's dot, which .ci/run installs).
 */
class ShiwadTest {

	static final String DIR = "src/test/resources/iwir/";

	@TempDir
	static Path dir;

	@BeforeAll
	static void home() {
		System.setProperty("user.home", dir.resolve("home").toString());
	}

	static BundleFile file(WorkflowImplementation implementation, BundleFile.FileType type) {
		// Returns the first bundle file of the given type, or null, so a missing file shows up as
		// a NullPointerException at the caller.
		return implementation.getBundleFiles().stream().filter(f -> f.getType() == type).findFirst().orElse(null);
	}

	@Test
	void createBundleWritesWorkflowImageInputsAndFiles() throws Exception {
		File extra = Files.writeString(dir.resolve("extra.txt"), "extra").toFile();
		// The arguments are the engine name, the workflow file, the input data file and extra
		// files to add to the bundle.
		File zip = BundleCreator.getInstance().createBundle("moteur", new File(DIR + "greet.gwendia"),
				new File(DIR + "greet-data.xml"), List.of(extra));

		WorkflowImplementation read = (WorkflowImplementation) new TELNOVELBundle(zip).getAggregatedResource();
		assertEquals("greet", read.getTitle());
		// The engine name given as moteur is stored upper-cased.
		assertEquals("MOTEUR", read.getEngine());
		assertEquals(2, read.getSignature().getPorts().size());
		assertEquals("Demonstration", read.getSignature().getTasktype().getTitle());
		// The definition and image take fixed names, while the input file keeps its own name.
		assertEquals("workflow.gwendia", file(read, BundleFile.FileType.DEFINITION_FILE).getFilename());
		assertEquals("workflow.png", file(read, BundleFile.FileType.IMAGE_FILE).getFilename());
		assertEquals("greet-data.xml", file(read, BundleFile.FileType.INPUT_FILE).getFilename());
		assertEquals("extra", new String(file(read, BundleFile.FileType.BUNDLE_FILE).getBytes()));
	}

	@Test
	void desktopOpensTheCurrentWorkflowWithItsInputValues() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Workflow workflow = new Workflow(new File(DIR + "greet.gwendia"), new Log(0));
		// The data set is attached before the desktop is built, because the saved bundle is
		// expected to carry the input values.
		workflow.setDataSet(new DataSet(workflow, new File(DIR + "greet-data.xml"), null));
		TELNOVELDesktop[] desktop = new TELNOVELDesktop[1];
		// The desktop is created on the event thread, and the one-element array carries it out of
		// the lambda.
		SwingUtilities.invokeAndWait(() -> desktop[0] = new TELNOVELDesktop(new MoteurWorkflowEngineHandler(workflow), null));
		File saved = dir.resolve("engine.zip").toFile();
		try {
			desktop[0].saveBundle(saved);
			// The save may complete asynchronously, so the test polls up to 100 times at 50 ms for
			// a non-empty file, then waits 300 ms more for writing to finish.
			for (int i = 0; i < 100 && saved.length() == 0; i++) Thread.sleep(50);
			Thread.sleep(300);
		} finally {
			SwingUtilities.invokeAndWait(desktop[0]::dispose);
		}

		WorkflowImplementation read = (WorkflowImplementation) new TELNOVELBundle(saved).getAggregatedResource();
		assertEquals("greet", read.getTitle());
		assertEquals("names", read.getSignature().getPort("names").getId());
		assertNotNull(file(read, BundleFile.FileType.DEFINITION_FILE));
		assertNotNull(file(read, BundleFile.FileType.IMAGE_FILE));
		Configuration data = null;
		// The last Configuration among the aggregated resources is kept, and its first resource
		// holds the names list as text.
		for (AggregatedResource r : read.getAggregatedResources()) {
			if (r instanceof Configuration) data = (Configuration) r;
		}
		assertEquals("[Ada, Alan]", data.getResources().get(0).getPath());
	}

	@Test
	void workflowFrameOpensTheDesktopAndRunsWhatItSubmits() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		WorkflowFrame[] frame = new WorkflowFrame[1];
		TELNOVELDesktop[] desktop = new TELNOVELDesktop[1];
		CountDownLatch done = new CountDownLatch(1);
		List<String> ran = new java.util.ArrayList<String>();
		// Building the frame, loading the workflow and data, and opening the desktop all run on
		// the event thread in one step.
		SwingUtilities.invokeAndWait(() -> {
			frame[0] = new WorkflowFrame();
			frame[0].openWorkflow(new File(DIR + "greet.gwendia"));
			frame[0].openDataSet(new File(DIR + "greet-data.xml"));
			desktop[0] = frame[0].openDesktop();
			// what validation asks for: domain, application and task type
			choose(desktop[0].getPanel(), "Life Science", "Demonstration");
		});
		// The listener is added after the workflow is loaded and before submit. It counts down
		// when execution ends and records every processor run, synchronizing because callbacks may
		// come from other threads.
		frame[0].getWorkflow().addListener(new WorkflowListener() {
			public void executionStarted(Workflow w, int id, int key) { }
			public void executionCompleted(Workflow w, boolean completed) { done.countDown(); }
			public void processorRun(Workflow w, Processor p) { }
			public void processorFailed(Workflow w, Processor p, int n, boolean completed, String error) { }
			public void processorRan(Workflow w, Processor p, int n, boolean completed, DataLine line,
					java.util.HashMap<OutputPort, Data> produced) {
				synchronized (ran) { ran.add(p.getName()); }
			}
			public void processorReceived(Workflow w, Processor p, String port, DataItem item) { }
		});
		try {
			// Submit is fired later on the event thread, leaving this thread free to answer the
			// dialogs it opens.
			SwingUtilities.invokeLater(() -> desktop[0].actionPerformed(new java.awt.event.ActionEvent(frame[0], 0, TELNOVELDesktop.SUBMIT)));
			answer("Submit Workflow", 2, JOptionPane.OK_OPTION);
			answer("Configuration Browser", -1, "New Data Configuration (Data Configuration)");
			assertTrue(done.await(30, TimeUnit.SECONDS), "the run did not end");
			assertEquals("Workflow greet completed", answer("Workflow run", -1, JOptionPane.OK_OPTION).getMessage());
			// concat runs once for each of the two names, Ada and Alan, so it must appear exactly
			// twice.
			synchronized (ran) { assertEquals(2, ran.stream().filter("concat"::equals).count()); }
		} finally {
			SwingUtilities.invokeAndWait(() -> {
				// Every open window is disposed, including dialogs, so later tests start with
				// none.
				for (java.awt.Window w : java.awt.Window.getWindows()) w.dispose();
			});
		}
	}
}
