/*
 * These tests build a workflow bundle in a temporary directory, show the desktop panel in a
 * visible frame and drive it the way a user would. Commands are fired as action events. The modal
 * dialogs they open are found by title among the open windows and answered by setting their option
 * pane's value. A modal dialog blocks the event-thread call that opened it, so commands are queued
 * with invokeLater while the test thread polls for the dialog, and direct component changes go
 * through invokeAndWait. Every wait is a bounded poll with sleeps.
 */
package org.telnovel.desktop.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.gui.panel.repository.RepositoryDetailsPanel;
import org.telnovel.repository.stub.RepositoryServer;

/**
 * The desktop in a frame (needs a display: .ci/run gives it one), driven through its dialogs.
 */
public class DesktopTest {

	/**
	 * JUnit creates a static temporary directory once for the class, so all tests share it, along
	 * with the home directory, bundles and repository folders inside it.
	 */
	@TempDir
	static Path dir;

	private TELNOVELDesktop desktop;
	private JFrame frame;

	@BeforeAll
	static void home() {
		// This runs before any desktop is built, so anything the code under test keeps under the
		// home directory lands inside the temporary directory.
		System.setProperty("user.home", dir.resolve("home").toString());
	}

	@AfterEach
	void close() throws Exception {
		// The desktop stays null in tests that never call open, and in tests skipped by the
		// headless assumption before the desktop is built.
		if (desktop != null) {
			// Both are disposed on the event thread, and invokeAndWait returns only once that is
			// done, before the next test starts.
			SwingUtilities.invokeAndWait(() -> {
				desktop.dispose();
				frame.dispose();
			});
		}
	}

	/** A complete bundle: signature with a tasktype, definition, data configuration, domain and application. */
	static File bundle() throws Exception {
		// The handler returns fixed engine data: one inline input in1 with the value "hello" and
		// one output out. That is why the ports table later has two rows and the engine run sees
		// "hello".
		WorkflowController controller = new WorkflowController(new WorkflowEngineHandler() {
			public String getEngineName(Set<String> set) { return "MOTEUR"; }
			public String getEngineVersion() { return "2"; }
			public String getWorkflowLanguage(Set<String> set) { return "gwendia"; }
			public TransferSignature getSignature() {
				TransferSignature s = new TransferSignature("demo");
				s.addInput("in1", "String", null, "hello", TransferSignature.ValueType.INLINE_STRING);
				s.addOutput("out", "URI");
				return s;
			}
			public InputStream getWorkflowDefinition() { return new ByteArrayInputStream("<workflow/>".getBytes(StandardCharsets.UTF_8)); }
			public String getWorkflowDefinitionName() { return "demo.gwendia"; }
			public InputStream getDisplayImage() { return null; }
			public String getDisplayImageName() { return null; }
		});
		WorkflowImplementation implementation = controller.getWorkflowImplementation();
		// The tasktype is set on the implementation built by the controller; the saved bundle is
		// later checked for its title.
		implementation.getSignature().setTasktype(new Tasktype("Demonstration"));
		AbstractWorkflow workflow = new AbstractWorkflow();
		workflow.setTitle("demo");
		workflow.setApplication(new Application("Demo"));
		// The domain is added to the shared concepts first; it is read back as the workflow's
		// domain after saving.
		workflow.setDomain(DataUtils.addDomain(DesktopConcepts.getConcepts(), "Life Science"));
		implementation.getAggregatedResources().add(workflow);
		return DataUtils.bundle(dir.resolve("demo.zip").toFile(), implementation);
	}

	/** Opens the bundle through File > Open. */
	void open() throws Exception {
		// Without a display the test is reported as skipped, not failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
		File zip = bundle();
		SwingUtilities.invokeAndWait(() -> {
			desktop = new TELNOVELDesktop(TELNOVELDesktop.ButtonOption.SHOW_BUTTONS);
			frame = new JFrame();
			frame.add(desktop.getPanel());
			frame.pack();
			frame.setVisible(true);
		});
		// The command is queued because the Open chooser is modal; the test thread then waits for
		// that dialog.
		command(TELNOVELDesktop.OPEN);
		JFileChooser chooser = all(dialog("Open"), JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(zip);
			chooser.approveSelection();
		});
		// The ports table is the one with five columns. Loading may finish after approveSelection
		// returns, so this polls up to 100 times at 50 ms (about 5 s); callers assert the row
		// count themselves.
		JTable ports = all(frame, JTable.class).stream().filter(t -> t.getColumnCount() == 5).findFirst().get();
		for (int i = 0; i < 100 && ports.getRowCount() == 0; i++) Thread.sleep(50);
	}

	void command(String command) {
		// invokeLater returns at once, so a modal dialog opened by the command does not block the
		// test thread.
		SwingUtilities.invokeLater(() -> desktop.actionPerformed(new ActionEvent(frame, 0, command)));
	}

	/**
	 * This is a depth-first walk that lists each match before its children, so the indexes callers
	 * use follow the component tree order.
	 */
	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component k : c.getComponents()) {
			if (type.isInstance(k)) found.add(type.cast(k));
			if (k instanceof Container) found.addAll(all((Container) k, type));
		}
		return found;
	}

	/**
	 * This polls up to 200 times at 50 ms (about 10 s) for a showing JDialog with exactly this
	 * title. On failure the error lists the titles and option-pane messages of the dialogs that
	 * are showing, such as an error message shown instead.
	 */
	public static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) return (JDialog) w;
			}
			Thread.sleep(50);
		}
		StringBuilder showing = new StringBuilder();
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing()) {
				showing.append(((JDialog) w).getTitle()).append(": ");
				all((JDialog) w, JOptionPane.class).forEach(p -> showing.append(p.getMessage()));
			}
		}
		throw new AssertionError("no dialog " + title + "; showing " + showing);
	}

	/** Answers the dialog: picks the radio button of that index (if >= 0), then sets the answer. */
	public static JOptionPane answer(String title, int radio, Object value) throws Exception {
		JDialog d = dialog(title);
		JOptionPane pane = all(d, JOptionPane.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			if (radio >= 0) all(d, JRadioButton.class).get(radio).setSelected(true);
			// An input pane takes the answer as its input value and is confirmed with OK_OPTION;
			// any other pane takes the answer itself as its value, e.g. YES_OPTION or an option
			// label such as "Import from Repository".
			if (pane.getWantsInput()) pane.setInputValue(value);
			pane.setValue(pane.getWantsInput() ? JOptionPane.OK_OPTION : value);
		});
		return pane;
	}

	@Test
	void openedBundleIsShownAndSavedLocally() throws Exception {
		open();
		JTable ports = all(frame, JTable.class).stream().filter(t -> t.getColumnCount() == 5).findFirst().get();
		// The two rows are in1 and out.
		assertEquals(2, ports.getRowCount());
		assertTrue(all(frame, javax.swing.JTextField.class).stream().anyMatch(f -> "demo.gwendia".equals(f.getText())));

		// Data tab: in1 gets a new value (out keeps none), then Save Configuration
		JTable data = all(frame, JTable.class).stream().filter(t -> t.getColumnCount() == 3 && "Input".equals(t.getColumnName(2))).findFirst().get();
		SwingUtilities.invokeAndWait(() -> {
			// Row order is not assumed; in1 may be either row.
			int row = "in1".equals(data.getValueAt(0, 0)) ? 0 : 1;
			data.editCellAt(row, 2);
			// The editor component holds a text field nested inside a container, so it is found by
			// search.
			all((Container) data.getEditorComponent(), javax.swing.JTextField.class).get(0).setText("edited");
			// Stopping the edit commits "edited" to the table's model.
			data.getCellEditor().stopCellEditing();
		});
		AbstractButton saveConfiguration = all(frame, AbstractButton.class).stream().filter(b -> "Save Configuration".equals(b.getToolTipText())).findFirst().get();
		// The click is queued because it opens the modal "Save Changes" question.
		SwingUtilities.invokeLater(saveConfiguration::doClick);
		answer("Save Changes", -1, JOptionPane.YES_OPTION);

		command(TELNOVELDesktop.SUBMIT);
		// The first radio choice leads to the Save chooser checked next.
		answer("Submit Workflow", 0, JOptionPane.OK_OPTION);
		JFileChooser chooser = all(dialog("Save"), JFileChooser.class).get(0);
		File saved = dir.resolve("saved.zip").toFile();
		SwingUtilities.invokeAndWait(() -> {
			// The name is given without an extension, yet saved.zip is expected, so the desktop
			// must add ".zip".
			chooser.setSelectedFile(dir.resolve("saved").toFile());
			chooser.approveSelection();
		});
		// A non-zero length only shows that writing has started; the extra sleep lets it finish
		// before the bundle is read.
		for (int i = 0; i < 100 && saved.length() == 0; i++) Thread.sleep(50);
		Thread.sleep(300);

		WorkflowImplementation read = (WorkflowImplementation) new TELNOVELBundle(saved).getAggregatedResource();
		assertEquals("demo", read.getTitle());
		assertEquals("Demonstration", read.getSignature().getTasktype().getTitle());
		Map<String, org.telnovel.desktop.data.description.resource.AggregatedResource> configurations = read.mapAggregatedResources(org.telnovel.desktop.data.util.vocab.TELNOVEL.dataconfiguration);
		assertEquals(1, configurations.size());
		// The edited value survives the save as the path of the single data configuration's first
		// resource.
		assertEquals("edited", ((Configuration) configurations.values().iterator().next()).getResources().get(0).getPath());
		AbstractWorkflow workflow = new WorkflowController(new TELNOVELBundle(saved)).getAbstractWorkflow();
		assertEquals("Life Science", workflow.getDomain().getTitle());
		assertTrue(DataUtils.validate(read).isEmpty() && DataUtils.validate(workflow).isEmpty());
	}

	@Test
	void publishesANewGroupThenToTheExistingWorkflow() throws Exception {
		// Users are checked against the map, and the fixed login "u"/"p" is stored for the
		// repository.
		RepositoryServer server = new RepositoryServer(0, dir.resolve("repository").toFile(), Map.of("u", "p"));
		server.start();
		try {
			repository(server);
			open();
			// Round 0 picks the first option in the second Submit dialog, which asks for Abstract
			// Workflow Details. Round 1 picks the second, which selects a workflow and logs in.
			// Both rounds expect workflow 1, so the second upload joins the first.
			for (int round = 0; round < 2; round++) {
				command(TELNOVELDesktop.SUBMIT);
				answer("Submit Workflow", 1, JOptionPane.OK_OPTION);
				answer("Select Repository", -1, JOptionPane.OK_OPTION);
				answer("Submit Workflow", round, JOptionPane.OK_OPTION);
				if (round == 0) {
					answer("Abstract Workflow Details", -1, JOptionPane.OK_OPTION);
				} else {
					answer("Select Workflow", -1, JOptionPane.OK_OPTION);
					// the signatures match: no question about forcing the upload follows
					answer("Login", -1, JOptionPane.OK_OPTION);
				}
				JOptionPane done = answer("Publish Complete", -1, JOptionPane.OK_OPTION);
				assertEquals("Bundle published, workflow 1", done.getMessage());
			}
			// One entry per round under workflow 1's folder.
			assertEquals(2, dir.resolve("repository/1").toFile().list().length);
		} finally {
			server.stop();
		}
	}

	@Test
	void submitToEngineHandsOverTheChosenConfiguration() throws Exception {
		open();
		List<Object[]> runs = new ArrayList<Object[]>();
		// The listener records each implementation and configuration handed to the engine.
		desktop.addExecutionListener((implementation, configuration) -> runs.add(new Object[]{implementation, configuration}));
		command(TELNOVELDesktop.SUBMIT);
		answer("Submit Workflow", 2, JOptionPane.OK_OPTION);
		// The answer is the label of the configuration to run.
		answer("Configuration Browser", -1, "New Data Configuration (Data Configuration)");
		for (int i = 0; i < 100 && runs.isEmpty(); i++) Thread.sleep(50);
		assertEquals("demo", ((WorkflowImplementation) runs.get(0)[0]).getTitle());
		// No edit is made here, so the configuration carries in1's value from the signature.
		assertEquals("hello", ((Configuration) runs.get(0)[1]).getResources().get(0).getPath());
	}

	@Test
	void newBundleIsValidatedAndClosed() throws Exception {
		open();
		// The button is taken before closing so its enabled state can be followed.
		AbstractButton submit = all(frame, AbstractButton.class).stream().filter(b -> "Submit".equals(b.getText())).findFirst().get();
		command(TELNOVELDesktop.CLOSE);
		// The empty task runs only after the queued close command has run, so the check below sees
		// its effect.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(submit.isEnabled());
		command(TELNOVELDesktop.CREATE);
		command(TELNOVELDesktop.SUBMIT);
		String message = (String) answer("Message", -1, JOptionPane.OK_OPTION).getMessage();
		// A newly created bundle has no title and no definition, so validation reports both.
		assertTrue(message.contains("Title empty") && message.contains("No Definition File"), message);
		assertTrue(submit.isEnabled());
	}

	@Test
	void settingsStoreRemoteLocationsAndHelpShowsTheBanner() throws Exception {
		open();
		command("connection_settings");
		JDialog settings = dialog("Manage Remote Locations");
		JTable table = all(settings, JTable.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			all(settings, AbstractButton.class).stream().filter(b -> "Add Location".equals(b.getToolTipText())).findFirst().get().doClick();
			// The added row comes last; column 1 holds its location.
			table.setValueAt("http://127.0.0.1:1/", table.getRowCount() - 1, 1);
		});
		answer("Manage Remote Locations", -1, JOptionPane.OK_OPTION);
		// This gives the dialog time to close and store the locations before they are read back.
		Thread.sleep(200);
		List<TELNOVELRepository> repositories = DesktopProperties.getRepositories();
		assertEquals("http://127.0.0.1:1/", repositories.get(repositories.size() - 1).getUri());

		command("help");
		assertNotNull(answer("About", -1, JOptionPane.OK_OPTION));
	}

	@Test
	void clearedRemoteLocationIsNotLoadedAgain() throws Exception {
		DesktopProperties.setProperty("repository.1.uri", "http://127.0.0.1:1/");
		DesktopProperties.setProperty("repository.2.uri", "http://127.0.0.1:2/");
		// The array lets the event-thread lambda hand the row count back to the test thread.
		int[] rows = new int[1];
		SwingUtilities.invokeAndWait(() -> {
			RepositoryDetailsPanel panel = new RepositoryDetailsPanel();
			JTable table = all(panel, JTable.class).get(0);
			// The count is read rather than assumed, since earlier tests may have stored more
			// locations in the shared home.
			rows[0] = table.getRowCount();
			table.setValueAt("", rows[0] - 1, 1);
			// After the last location is cleared, saving the details drops that repository, so one
			// fewer remains.
			panel.updateDetails();
		});
		assertEquals(rows[0] - 1, DesktopProperties.getRepositories().size());
	}

	@Test
	void conceptsAreImportedFromTheRepository() throws Exception {
		File folder = dir.resolve("concepts-repository").toFile();
		folder.mkdirs();
		org.telnovel.desktop.data.description.bundle.Concepts remote = DesktopConcepts.getDefaultConcepts();
		remote.getApplications().add(new Application("Remote App"));
		try (java.io.OutputStream out = new java.io.FileOutputStream(new File(folder, "concepts.rdf"))) {
			// The concepts, with the extra application added, are written as RDF/XML into the
			// folder the server uses.
			remote.toModel().write(out, "RDF/XML");
		}
		RepositoryServer server = new RepositoryServer(0, folder, Map.of("u", "p"));
		server.start();
		try {
			repository(server);
			open();
			command("concept_settings");
			answer("Import Concepts", -1, "Import from Repository");
			answer("Select Repository", -1, JOptionPane.OK_OPTION);
			// This waits up to about 5 s for any list to offer the imported application.
			for (int i = 0; i < 100 && all(frame, JComboBox.class).stream().noneMatch(b -> has(b, "Remote App")); i++) Thread.sleep(50);
			assertTrue(all(frame, JComboBox.class).stream().anyMatch(b -> has(b, "Remote App")));
		} finally {
			server.stop();
		}
	}

	/** The stand-in as the first repository. */
	static void repository(RepositoryServer server) {
		// Index 1 makes this server the first repository, with the port it actually listens on.
		DesktopProperties.setProperty("repository.1.uri", "http://127.0.0.1:" + server.getPort() + "/");
		DesktopProperties.setProperty("repository.1.username", "u");
		DesktopProperties.setProperty("repository.1.password", "p");
		DesktopProperties.setProperty("repository.1.servlet", "true");
	}

	/** Selects the items in every list offering them. */
	public static void choose(Container c, String... items) {
		// Each list offering any of the items is set. When several are offered, the last one in
		// argument order stays selected.
		for (JComboBox<?> box : all(c, JComboBox.class)) {
			for (String item : items) {
				if (has(box, item)) box.setSelectedItem(item);
			}
		}
	}

	public static boolean has(JComboBox<?> box, Object item) {
		for (int i = 0; i < box.getItemCount(); i++) {
			// Comparison calls equals on the given item, so the item must not be null.
			if (item.equals(box.getItemAt(i))) return true;
		}
		return false;
	}
}
