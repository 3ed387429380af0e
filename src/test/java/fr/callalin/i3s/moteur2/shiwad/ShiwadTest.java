package fr.callalin.i3s.moteur2.shiwad;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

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

import fr.callalin.i3s.moteur2.data.DataSet;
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
		return implementation.getBundleFiles().stream().filter(f -> f.getType() == type).findFirst().orElse(null);
	}

	@Test
	void createBundleWritesWorkflowImageInputsAndFiles() throws Exception {
		File extra = Files.writeString(dir.resolve("extra.txt"), "extra").toFile();
		File zip = BundleCreator.getInstance().createBundle("moteur", new File(DIR + "greet.gwendia"),
				new File(DIR + "greet-data.xml"), List.of(extra));

		WorkflowImplementation read = (WorkflowImplementation) new TELNOVELBundle(zip).getAggregatedResource();
		assertEquals("greet", read.getTitle());
		assertEquals("MOTEUR", read.getEngine());
		assertEquals(2, read.getSignature().getPorts().size());
		assertEquals("Demonstration", read.getSignature().getTasktype().getTitle());
		assertEquals("workflow.gwendia", file(read, BundleFile.FileType.DEFINITION_FILE).getFilename());
		assertEquals("workflow.png", file(read, BundleFile.FileType.IMAGE_FILE).getFilename());
		assertEquals("greet-data.xml", file(read, BundleFile.FileType.INPUT_FILE).getFilename());
		assertEquals("extra", new String(file(read, BundleFile.FileType.BUNDLE_FILE).getBytes()));
	}

	@Test
	void desktopOpensTheCurrentWorkflowWithItsInputValues() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		Workflow workflow = new Workflow(new File(DIR + "greet.gwendia"), new Log(0));
		workflow.setDataSet(new DataSet(workflow, new File(DIR + "greet-data.xml"), null));
		TELNOVELDesktop[] desktop = new TELNOVELDesktop[1];
		SwingUtilities.invokeAndWait(() -> desktop[0] = new TELNOVELDesktop(new MoteurWorkflowEngineHandler(workflow), null));
		File saved = dir.resolve("engine.zip").toFile();
		try {
			desktop[0].saveBundle(saved);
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
		for (AggregatedResource r : read.getAggregatedResources()) {
			if (r instanceof Configuration) data = (Configuration) r;
		}
		assertEquals("[Ada, Alan]", data.getResources().get(0).getPath());
	}
}
