/*
 * Drives the workflow window through its Swing components. Before each test a copy of
 * kinds.gwendia opens in a new visible frame, and after each test every window is disposed.
 * Helpers run code on the event dispatch thread, poll a condition for up to 60 s, search component
 * trees by type and predicate, and read private fields by reflection. The tests cover opening and
 * saving, editing data sets, processors and preferences, storing and retrieving a MyProxy proxy,
 * and real and simulated runs on a local daemon.
 */
package fr.callalin.i3s.moteur2.gui;

import static org.junit.jupiter.api.Assertions.*;

import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Processor;

import fr.callalin.i3s.moteur2.common.Constants.ExecutionMode;
import fr.callalin.i3s.moteur2.common.MoteurDaemon;
import fr.callalin.i3s.moteur2.services.ServerName;

import bralatro.GridTestSetup;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The window's jobs, run under a display (xvfb-run in CI). */
class WorkflowFrameTest {
	@TempDir
	Path tmp;
	/**
	 * Set on the event dispatch thread in open, then read by the tests from the test thread.
	 */
	WorkflowFrame frame;

	@BeforeEach
	void open() throws Exception {
		Path wf = tmp.resolve("kinds.gwendia");
		// Working on a copy keeps saved and derived files inside the temporary folder.
		Files.copy(new File("src/test/resources/engine/kinds.gwendia").toPath(), wf);
		onEdt(() -> {
			frame = new WorkflowFrame();
			frame.setVisible(true);
			assertTrue(frame.openWorkflow(wf.toFile()));
		});
	}

	@AfterEach
	void close() throws Exception {
		// This includes dialogs a test left open, so none of them carries over to the next test.
		onEdt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run; an exception thrown in r reaches the caller wrapped in
		// InvocationTargetException, which fails the test.
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(Supplier<Boolean> done, String what) throws InterruptedException {
		waitFor(done, () -> what);
	}

	static void waitFor(Supplier<Boolean> done, Supplier<String> what) throws InterruptedException {
		// 600 tries of 100 ms cap the wait at 60 s; done is asked once more afterwards so the
		// assertion reports the final state.
		for (int i = 0; i < 600 && !done.get(); i++)
			Thread.sleep(100);
		assertTrue(done.get(), what);
	}

	/**
	 * The search is depth-first: matches come in component order at every depth, and the children
	 * of a matching container are searched too.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type, Predicate<T> p) {
		List<T> res = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && p.test(type.cast(child)))
				res.add(type.cast(child));
			if (child instanceof Container)
				res.addAll(find((Container) child, type, p));
		}
		return res;
	}

	static AbstractButton button(Container c, String text) {
		// Returns the first match; when there is none, get(0) throws.
		return find(c, AbstractButton.class, b -> text.equals(b.getText())).get(0);
	}

	static Object field(Object o, String name) throws Exception {
		// Looks only at fields declared by the runtime class itself, not at inherited ones.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	void opensShowsAndSavesAWorkflow() throws Exception {
		// The first list has 11 entries, the same count as the processors the saved file reloads
		// with below.
		assertEquals(11, find(frame, JList.class, l -> true).get(0).getModel().getSize());
		assertEquals(1, find(frame, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() > 100).size());
		File out = tmp.resolve("saved.gwendia").toFile();
		assertTrue(frame.saveWorkflow(out));
		assertEquals(11, new Workflow(out, new Log(0)).getAllProcessors().size());
		// Saving makes the saved file the frame's current workflow file.
		assertEquals(out, frame.getWorkflowFile());
		// Opened on the event dispatch thread; the SCUFL workflow gives 3 list entries.
		onEdt(() -> assertTrue(frame.openWorkflow(new File("src/test/resources/engine/simple.scufl"))));
		assertTrue(frame.getWorkflow().isScuflFormat());
		assertEquals(3, find(frame, JList.class, l -> true).get(0).getModel().getSize());
	}

	@Test
	void dataSetEditorSavesAndClears() throws Exception {
		// A one-element array lets the lambda hand the editor back.
		DataSetEditor[] editor = new DataSetEditor[1];
		onEdt(() -> editor[0] = frame.editDataSet());
		List<DataPanel> panels = find(editor[0].editorPane, DataPanel.class, p -> true);
		assertEquals(2, panels.size());
		for (DataPanel p : panels) {
			DefaultMutableTreeNode list = new DefaultMutableTreeNode("list");
			list.add(new DefaultMutableTreeNode("4"));
			list.add(new DefaultMutableTreeNode("7"));
			// Each panel's tree gets a list node holding the items 4 and 7.
			p.getTreeRoot().add(list);
		}
		onEdt(() -> button(editor[0], "Save").doClick());
		// The test expects Save to write kinds-data.xml beside the workflow copy.
		File file = tmp.resolve("kinds-data.xml").toFile();
		DataSet back = new DataSet(frame.getWorkflow(), file, null);
		DataArray x = back.getData().get((Input) frame.getWorkflow().getProcessor("x"));
		// Item 1 of x's first element, the list, holds 7.
		assertEquals(7, ((DataItem) ((DataArray) x.get(0)).get(1)).getValue());
		assertFalse(editor[0].isModified());

		onEdt(() -> button(editor[0], "Clear").doClick());
		assertEquals(0, panels.get(0).getTreeRoot().getChildCount());
		// Clear empties the trees and marks the editor as modified again.
		assertTrue(editor[0].isModified());
	}

	@Test
	void nodeEditorSavesTheProcessorOptions() throws Exception {
		Path desc = tmp.resolve("vp.desc");
		Files.writeString(desc, "input a\ninput b\noutput o\ncommand cat $a $b > $o\n");
		Processor vp = frame.getWorkflow().getProcessor("vp");
		// invokeLater lets this thread go on while the editor opens; if the editor is modal,
		// invokeAndWait would not return until it closed.
		SwingUtilities.invokeLater(() -> frame.editProcessor(vp));
		waitFor(() -> nodeEditor() != null, "node editor");
		NodeEditor editor = nodeEditor();
		onEdt(() -> {
			// The first text field takes the descriptor's URI, and OK applies it to the processor.
			find(editor, JTextField.class, t -> true).get(0).setText(desc.toUri().toString());
			button(editor, "OK").doClick();
		});
		// The processor's ports now come from the descriptor: inputs a and b, and output o.
		assertEquals("[a, b]", vp.getInputPorts().stream().map(p -> p.getName()).toList().toString());
		assertEquals("o", vp.getOutputPorts().iterator().next().getName());
		// without the link to its former port i, the saved workflow opens again
		File out = tmp.resolve("saved.gwendia").toFile();
		assertTrue(frame.saveWorkflow(out));
		assertEquals("[a, b]", new Workflow(out, new Log(0)).getProcessor("vp").getInputPorts().stream().map(p -> p.getName()).toList().toString());
	}

	/**
	 * Returns the first showing NodeEditor, or null while none is open yet.
	 */
	static NodeEditor nodeEditor() {
		for (Window w : Window.getWindows())
			if (w instanceof NodeEditor && w.isShowing())
				return (NodeEditor) w;
		return null;
	}

	@Test
	void preferencesAreSaved() throws Exception {
		ClientPreferences prefs = ClientPreferences.getPreferences();
		// The loop sets old + 1 and then old, so the preference ends as it began.
		int old = prefs.getNInputs();
		// the preferences may have been loaded under another test's (removed) home
		Files.createDirectories(prefs.getConfigFile().toPath().getParent());
		for (int n : new int[] { old + 1, old }) {
			PreferencesDialog dialog = new PreferencesDialog(frame);
			JLabel label = find(dialog, JLabel.class, l -> l.getText().equals("Simulation: number of inputs")).get(0);
			// The spinner is the component right after the label in the same parent.
			List<Component> form = List.of(label.getParent().getComponents());
			((JSpinner) form.get(form.indexOf(label) + 1)).setValue(n);
			assertTrue(dialog.save());
			assertEquals(n, prefs.getNInputs());
			// The saved config file holds the new value in the ninputs attribute.
			assertTrue(Files.readString(prefs.getConfigFile().toPath()).contains("ninputs=\"" + n + "\""));
		}
	}

	@Test
	void gridCredentialsCreateAndRetrieveAProxy() throws Exception {
		// Only the certificate and the key come from the test user; everything else is typed into
		// the dialog.
		frame.getUserCredentials().setCertificate(GridTestSetup.user().getCertificate());
		frame.getUserCredentials().setKey(GridTestSetup.user().getKey());
		MyproxyServer myproxy = MyproxyServer.getDefaultMyproxyServer();
		VOMSServer voms = VOMSServer.getDefaultVOMSServer();
		MyProxyFrame dialog = new MyProxyFrame(frame);
		// Read by reflection before the dialog is shown, so the test thread can poll its text.
		JLabel status = (JLabel) field(dialog, "proxyStatusLabel");
		onEdt(() -> {
			try {
				((JTextField) field(dialog, "loginTextField")).setText("guitest");
				((JPasswordField) field(dialog, "passwordPasswordField")).setText("secret123");
				((JPasswordField) field(dialog, "certificatePasswordField")).setText("x");
				((JTextField) field(dialog, "serverNameTextField")).setText(myproxy.getHost());
				((JSpinner) field(dialog, "serverPortSpinner")).setValue(myproxy.getPort());
				((JTextField) field(dialog, "vomsServerTextField")).setText(voms.getHost());
				((JSpinner) field(dialog, "vomsServerSpinner")).setValue(voms.getPort());
				((JTextField) field(dialog, "vomsDNTextField")).setText(voms.getDN());
				((JComboBox<?>) field(dialog, "voComboBox")).setSelectedItem(voms.getName());
				((JComboBox<?>) field(dialog, "authComboBox")).setSelectedIndex(0);
			} catch (Exception e) {
				// A Runnable cannot throw checked exceptions, so reflection failures are rethrown
				// unchecked.
				throw new IllegalStateException(e);
			}
			dialog.setVisible(true);
		});
		// The click runs later on the event dispatch thread, and the test thread only polls the
		// status label.
		SwingUtilities.invokeLater(() -> button(dialog, "Create proxy").doClick());
		waitFor(() -> status.getText().contains("proxy successfully created"), "proxy stored on MyProxy");
		SwingUtilities.invokeLater(() -> button(dialog, "Test proxy retrieval").doClick());
		waitFor(() -> status.getText().contains("proxy successfully retrieved"), "proxy retrieved from MyProxy");
		// The login and the MyProxy port typed into the dialog end up in the frame's credentials
		// and server.
		assertEquals("guitest", frame.getUserCredentials().getLogin());
		assertEquals(myproxy.getPort(), frame.getMyproxyServer().getPort());
	}

	@Test
	void runsAndSimulatesOnTheServer() throws Exception {
		// The daemon runs on its own thread, and getPort gives the port that clients connect to.
		MoteurDaemon daemon = new MoteurDaemon(0, new Log(0));
		new Thread(daemon::run).start();
		// Every configured server name is pointed at the local daemon.
		ClientPreferences.getPreferences().getServerNames().replaceAll(s -> new ServerName("127.0.0.1", daemon.getPort()));
		Path data = tmp.resolve("data.xml");
		// Two items for each of the inputs xs and ys.
		Files.writeString(data, "<inputdata><input name=\"xs\"><item>1</item><item>2</item></input>"
				+ "<input name=\"ys\"><item>10</item><item>20</item></input></inputdata>");
		try {
			onEdt(() -> {
				assertTrue(frame.openWorkflow(new File("src/test/resources/execution/beanshell.gwendia")));
				assertTrue(frame.openDataSet(data.toFile()));
				frame.run(ExecutionMode.REAL);
			});
			JTextArea events = find(frame, JTextArea.class, t -> true).get(0);
			waitFor(() -> events.getText().contains("completed"), "run completed");
			// The event log is expected to show a sums output of 22 and a failure reported for
			// fail.
			assertTrue(events.getText().contains("output sums: 22"), events.getText());
			assertTrue(events.getText().contains("failed fail"), events.getText());
			onEdt(() -> frame.run(ExecutionMode.SIMULATION));
			// Waits for a second completion line, from the simulation, after the one from the real
			// run.
			waitFor(() -> events.getText().split("\ncompleted").length > 2, events::getText);

			VXDLGenerationFrame[] vxdl = new VXDLGenerationFrame[1];
			Path file = tmp.resolve("infra.vxdl");
			onEdt(() -> {
				vxdl[0] = frame.openVXDLGeneration();
				// The exact class test skips JTextField subclasses, such as the formatted fields
				// inside spinners.
				find(vxdl[0], JTextField.class, t -> t.getClass() == JTextField.class).get(0).setText(file.toString());
				button(vxdl[0], "Generate").doClick();
			});
			// A label starting with Written appears once the file has been generated.
			waitFor(() -> find(vxdl[0], JLabel.class, l -> l.getText().startsWith("Written")).size() == 1, "VXDL written");
			assertTrue(Files.readString(file).contains("<vxdl:name>Workflow</vxdl:name>"));
		} finally {
			// The daemon is closed even when an assertion fails.
			daemon.close();
		}
	}
}
