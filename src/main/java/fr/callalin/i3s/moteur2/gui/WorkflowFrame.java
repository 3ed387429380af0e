/*
 * Main window of the engine: it holds the current workflow, lists its processors, shows its graph
 * as an image rendered by the external dot program, and logs run events in a text area below.
 * Opening a workflow hands it the frame's credentials and servers and calls refresh, which
 * rebuilds the list and the drawing; the processor editor ends with another refresh. Runs from the
 * menu go through a Moteur2 client on a background thread, whose listener posts each event back to
 * the Swing thread. The frame also listens to the desktop tool and runs the workflows it submits
 * directly, with input overrides.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.common.Constants.ExecutionMode;
import fr.callalin.i3s.moteur2.common.Moteur2;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.exceptions.CommunicationException;
import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.exceptions.WorkflowException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.shiwad.MoteurWorkflowEngineHandler;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.processor.OutputPort;

import bralatro.access.GridUserCredentials;
import bralatro.proxy.ProxyConfiguration;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.transfer.ExecutionListener;
import org.telnovel.desktop.gui.TELNOVELDesktop;
import org.xml.sax.SAXException;

/**
 * The engine's main window: the current workflow (its processors and its graph drawn by dot) and a
 * menu opening the editors on it. The grid credentials and servers start from the client
 * preferences and are edited in place by MyProxyFrame.
 */
public class WorkflowFrame extends JFrame implements ExecutionListener {
	/**
	 * Null until a workflow is opened; the workflow actions below return early while it is null.
	 */
	private Workflow workflow;
	/**
	 * Last file read or written. The file choosers start from it, and a null file lets them open
	 * their default folder.
	 */
	private File workflowFile;
	/**
	 * One log, shared by every workflow opened here and by runs submitted from the desktop.
	 */
	private final Log log;
	private final GridUserCredentials userCredentials;
	private final MyproxyServer myproxyServer;
	private final VOMSServer vomsServer;
	private final DefaultListModel<Processor> processors = new DefaultListModel<Processor>();
	private final JList<Processor> processorList = new JList<Processor>(processors);
	private final JLabel graph = new JLabel("", SwingConstants.CENTER);
	/** The events and outputs of the runs. */
	private final JTextArea events = new JTextArea(6, 60);
	/**
	 * Client of the latest run started from the Run menu; Stop reaches only this one.
	 */
	private Moteur2 moteur;

	public WorkflowFrame() {
		super("MOTEUR2 " + ClientPreferences.getVersion());
		ClientPreferences prefs = ClientPreferences.getPreferences();
		log = new Log(prefs.getLogLevel());
		// These three are final: they are built from the preferences once, and every workflow
		// opened later gets the same instances.
		userCredentials = new GridUserCredentials(prefs.getUserCertFile(), prefs.getUserKeyFile(), null,
				prefs.getVomsServer().getName());
		myproxyServer = new MyproxyServer(prefs.getMyproxyServer().getHost(), prefs.getMyproxyServer().getPort());
		VOMSServer v = prefs.getVomsServer();
		vomsServer = new VOMSServer(v.getDN(), v.getName(), v.getPort(), v.getHost());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(item("Open workflow...", e -> chooseWorkflow()));
		// With no workflow or no file yet, saveWorkflow returns false without a message, so Save
		// does nothing until a file has been opened or chosen.
		file.add(item("Save workflow", e -> saveWorkflow(workflowFile)));
		file.add(item("Save workflow as...", e -> {
			JFileChooser fc = new JFileChooser(workflowFile);
			if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
				saveWorkflow(fc.getSelectedFile());
		}));
		file.add(item("Open data set...", e -> {
			JFileChooser fc = new JFileChooser(workflowFile);
			// The workflow is checked before the dialog, so no chooser appears while no workflow
			// is open.
			if (workflow != null && fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				openDataSet(fc.getSelectedFile());
		}));
		file.addSeparator();
		file.add(item("Quit", e -> System.exit(0)));
		bar.add(file);
		JMenu edit = new JMenu("Edit");
		edit.add(item("Data set...", e -> editDataSet()));
		edit.add(item("Processor...", e -> editProcessor(processorList.getSelectedValue())));
		edit.add(item("Grid authentication...", e -> new MyProxyFrame(this).setVisible(true)));
		edit.add(item("Preferences...", e -> new PreferencesDialog(this).setVisible(true)));
		bar.add(edit);
		JMenu run = new JMenu("Run");
		run.add(item("Run workflow", e -> run(ExecutionMode.REAL)));
		run.add(item("Simulate workflow", e -> run(ExecutionMode.SIMULATION)));
		run.add(item("Stop", e -> {
			try {
				// With no run started yet, Stop does nothing.
				if (moteur != null)
					moteur.stopExecution();
			} catch (CommunicationException ex) {
				// This runs on the Swing thread, so it can append directly, unlike the run
				// listener, which goes through show.
				events.append("cannot stop the run: " + ex.getMessage() + "\n");
			}
		}));
		bar.add(run);
		JMenu tools = new JMenu("Tools");
		tools.add(item("TELNOVEL Desktop...", e -> openDesktop()));
		tools.add(item("VXDL generation...", e -> openVXDLGeneration()));
		bar.add(tools);
		setJMenuBar(bar);

		processorList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focus) {
				// Each cell shows the name and the runtime class, e.g. a Beanshell named align
				// shows as "align (Beanshell)".
				Processor p = (Processor) value;
				return super.getListCellRendererComponent(list, p.getName() + " (" + p.getClass().getSimpleName() + ")",
						index, selected, focus);
			}
		});
		processorList.setToolTipText("double-click a processor to edit it");
		processorList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// The first click of the pair has already selected the row, so the selected value
				// is the clicked processor.
				if (e.getClickCount() == 2)
					editProcessor(processorList.getSelectedValue());
			}
		});
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(processorList),
				new JScrollPane(graph));
		split.setDividerLocation(180);
		events.setEditable(false);
		JSplitPane main = new JSplitPane(JSplitPane.VERTICAL_SPLIT, split, new JScrollPane(events));
		// Gives 80% of any extra height to the processor list and graph, and the rest to the event
		// log.
		main.setResizeWeight(0.8);
		getContentPane().add(main, BorderLayout.CENTER);
		setSize(800, 600);
	}

	private static JMenuItem item(String text, ActionListener action) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(action);
		return item;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public File getWorkflowFile() {
		return workflowFile;
	}

	public GridUserCredentials getUserCredentials() {
		return userCredentials;
	}

	public MyproxyServer getMyproxyServer() {
		return myproxyServer;
	}

	public VOMSServer getVomsServer() {
		return vomsServer;
	}

	private void chooseWorkflow() {
		JFileChooser fc = new JFileChooser(workflowFile);
		if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			openWorkflow(fc.getSelectedFile());
	}

	/** Reads a gwendia or Scufl workflow and shows it; false (after telling the user) if it can't. */
	public boolean openWorkflow(File file) {
		try {
			// The field is replaced only when reading succeeds, so a failed open keeps the
			// previous workflow on screen.
			workflow = new Workflow(file, log);
		} catch (SAXException | IOException e) {
			JOptionPane.showMessageDialog(this, "Cannot read workflow " + file + ":\n" + e.getMessage(),
					"Invalid workflow", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		workflowFile = file;
		// Each opened workflow is given the frame's shared credentials and servers before it can
		// run.
		workflow.setUserCredentials(userCredentials);
		workflow.setMyproxyServer(myproxyServer);
		workflow.setVomsServer(vomsServer);
		// E.g. a Scufl file wf.xml whose workflow is named W gives the title "MOTEUR2 - W (Scufl)
		// - wf.xml".
		setTitle("MOTEUR2 - " + workflow.getName() + (workflow.isScuflFormat() ? " (Scufl)" : "") + " - " + file);
		refresh();
		return true;
	}

	/** Writes the workflow in gwendia; false (after telling the user) if it fails. */
	public boolean saveWorkflow(File file) {
		if (workflow == null || file == null)
			return false;
		try {
			workflow.write(file);
		} catch (IOException | WorkflowException e) {
			JOptionPane.showMessageDialog(this, "Cannot write workflow " + file + ":\n" + e.getMessage(),
					"Write error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		// Remembered so that a later Save writes to the same file and the choosers start there.
		workflowFile = file;
		return true;
	}

	/** Reads the input data of the workflow from a data set file. */
	public boolean openDataSet(File file) {
		try {
			// A workflow must be open; the menu checks this before calling. The data set is
			// replaced only when the file parses.
			workflow.setDataSet(new DataSet(workflow, file, this));
			return true;
		} catch (DataSetException e) {
			JOptionPane.showMessageDialog(this, "Cannot read data set " + file + ":\n" + e.getMessage(),
					"Invalid data set", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	/** Opens the data set editor on the workflow's data set (file: its own, else beside the workflow). */
	public DataSetEditor editDataSet() {
		if (workflow == null)
			return null;
		DataSet dataset = workflow.getDataSet();
		// A data set that was never saved has no file. The default is <name>-data.xml beside the
		// workflow file, e.g. /w/align.xml for a workflow named align gives /w/align-data.xml.
		File file = dataset.getFile();
		if (file == null)
			file = new File(workflowFile.getAbsoluteFile().getParentFile(), workflow.getName() + "-data.xml");
		DataSetEditor editor = new DataSetEditor(this, dataset, file);
		editor.setTitle("Data set of " + workflow.getName());
		editor.setLocationRelativeTo(this);
		editor.setVisible(true);
		return editor;
	}

	/** Opens the editor of the processor (asking which one when none is given), then redraws. */
	public void editProcessor(Processor processor) {
		if (workflow == null)
			return;
		if (processor == null) {
			Object name = JOptionPane.showInputDialog(this, "Processor:", "Edit a processor",
					JOptionPane.QUESTION_MESSAGE, null, workflow.getAllProcessors().stream().map(p -> p.getName()).toArray(), null);
			// Cancel returns null, and no editor opens.
			if (name == null)
				return;
			processor = workflow.getProcessor((String) name);
		}
		NodeEditor editor = new NodeEditor(this, processor);
		editor.setLocationRelativeTo(this);
		editor.setVisible(true);
		refresh();
	}

	/** Shows the processors of the workflow and the graph dot draws of it. */
	public void refresh() {
		// The list is rebuilt from scratch on every call, in the order getAllProcessors returns.
		processors.clear();
		for (Processor p : workflow.getAllProcessors())
			processors.addElement(p);
		try {
			BufferedImage image = drawGraph();
			// ImageIO.read gives null when the bytes are not a readable image, e.g. when dot wrote
			// nothing; the label then shows "no drawing".
			graph.setIcon(image == null ? null : new ImageIcon(image));
			graph.setText(image == null ? "no drawing" : "");
		} catch (IOException e) {
			// A missing or failing dot program only clears the drawing; the processor list above
			// is already updated.
			graph.setIcon(null);
			graph.setText("cannot draw the workflow with " + ClientPreferences.getPreferences().getDotPath() + ": "
					+ e.getMessage());
		}
	}

	/** Lays the workflow out with Workflow.getDotRepresentation and renders that layout with dot as an image. */
	private BufferedImage drawGraph() throws IOException {
		StringBuilder layout = new StringBuilder();
		BufferedReader r = new BufferedReader(new InputStreamReader(workflow.getDotRepresentation(), StandardCharsets.UTF_8));
		String line;
		// the layout of this graph ends at its closing brace (dot may be kept running for the next one)
		while ((line = r.readLine()) != null) {
			layout.append(line).append('\n');
			if (line.equals("}"))
				break;
		}
		// dot is started for each drawing, reads the graph on its standard input and writes a PNG
		// to its standard output.
		Process dot = new ProcessBuilder(ClientPreferences.getPreferences().getDotPath(), "-Tpng").start();
		// Closing the stream ends dot's input, which dot needs before it writes the image;
		// readAllBytes then reads until dot closes its output.
		try (OutputStream out = dot.getOutputStream()) {
			out.write(layout.toString().getBytes(StandardCharsets.UTF_8));
		}
		byte[] png = dot.getInputStream().readAllBytes();
		return ImageIO.read(new ByteArrayInputStream(png));
	}

	/**
	 * Runs (or simulates) the workflow on the data of its data set, on the server of the client
	 * preferences; the events and the outputs are shown below the workflow. Returns the client.
	 */
	public Moteur2 run(ExecutionMode mode) {
		if (workflow == null)
			return null;
		// Logged on the calling Swing thread; events from the run itself go through show.
		events.append((mode == ExecutionMode.REAL ? "running " : "simulating ") + workflow.getName() + "\n");
		final Moteur2 client = new Moteur2(workflow, new RunListener(), mode);
		moteur = client;
		// startExecution runs off the Swing thread so the window keeps responding; a false result
		// is reported with the client's error.
		new Thread(() -> {
			if (!client.startExecution())
				show("the run did not start: " + client.getError());
		}).start();
		return client;
	}

	private void show(String line) {
		// Listener callbacks arrive on other threads, so appends to the text area are posted to
		// the Swing event thread.
		SwingUtilities.invokeLater(() -> events.append(line + "\n"));
	}

	/** Shows the events of a run. */
	private class RunListener implements WorkflowListener {
		public void executionStarted(Workflow w, int id, int key) {
			show("started: id " + id + ", key " + key);
		}

		public void executionCompleted(Workflow w, boolean completed) {
			show(completed ? "completed" : "ended (not completed)");
		}

		public void processorRun(Workflow w, Processor p) {
			show("run " + p.getName());
		}

		public void processorFailed(Workflow w, Processor p, int n, boolean completed, String error) {
			show("failed " + p.getName() + ": " + error);
		}

		public void processorRan(Workflow w, Processor p, int n, boolean completed, DataLine line,
				HashMap<OutputPort, Data> produced) {
			// A null map prints the name alone; otherwise the map's values follow the name.
			show("ran " + p.getName() + (produced == null ? "" : " " + produced.values()));
		}

		public void processorReceived(Workflow w, Processor p, String port, DataItem item) {
			// Items received by an Output processor are results of the workflow and are labelled
			// "output".
			show((p instanceof Output ? "output " : "received ") + p.getName() + ": " + item);
		}
	}

	/** Opens the VXDL generation (simulated runs in this process) on the current workflow. */
	public VXDLGenerationFrame openVXDLGeneration() {
		if (workflow == null)
			return null;
		VXDLGenerationFrame vxdl = new VXDLGenerationFrame(workflow);
		vxdl.setLocationRelativeTo(this);
		vxdl.setVisible(true);
		return vxdl;
	}

	/**
	 * Opens the TELNOVEL desktop on the current workflow (its signature, definition, drawing and input
	 * values), with this window running what the desktop submits to the engine.
	 */
	public TELNOVELDesktop openDesktop() {
		if (workflow == null)
			return null;
		TELNOVELDesktop desktop = new TELNOVELDesktop(new MoteurWorkflowEngineHandler(workflow), null);
		// Registered so that runs the desktop submits come back to executeWorkflow.
		desktop.addExecutionListener(this);
		JFrame frame = new JFrame("TELNOVEL Desktop - " + workflow.getName());
		frame.add(desktop.getPanel());
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// The desktop is disposed together with its window.
				desktop.dispose();
			}
		});
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
		return desktop;
	}

	/**
	 * Runs the current workflow on the data set, each input the configuration sets to another value
	 * than the data set's taking that value as its one item. The outputs go to the log when the run ends.
	 */
	@Override
	public void executeWorkflow(WorkflowImplementation implementation, Configuration configuration) throws IOException {
		// A copy of the data set's map, so the overrides below never change the data set itself.
		HashMap<Input, DataArray> inputs = new HashMap<Input, DataArray>(workflow.getDataSet().getData());
		if (configuration != null) {
			for (ConfigurationResource r : configuration.getResources()) {
				// Resources are matched to processors by the id of their referable resource; a
				// resource without one gives null and is skipped.
				Processor p = r.getReferableResource() == null ? null : workflow.getProcessor(r.getReferableResource().getId());
				// A path replaces the data only when the input has none or its array prints
				// differently. E.g. path a.nii with a data set array printing a.nii keeps the
				// array; another path becomes a one-item array.
				if (p instanceof Input && r.getPath() != null && (inputs.get(p) == null || !r.getPath().equals(inputs.get(p).toString())))
					inputs.put((Input) p, new DataArray(List.of(r.getPath())));
			}
		}
		final Workflow run = workflow;
		// Only completion is handled: the outputs are printed to the log, and a dialog, posted to
		// the Swing thread, says whether the run completed.
		run.setServerListener(new WorkflowListener() {
			public void executionStarted(Workflow w, int id, int key) {
			}

			public void executionCompleted(Workflow w, boolean completed) {
				w.printOutputs(log);
				SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(WorkflowFrame.this, "Workflow "
						+ w.getName() + (completed ? " completed" : " stopped"), "Workflow run", JOptionPane.INFORMATION_MESSAGE));
			}

			public void processorRun(Workflow w, Processor p) {
			}

			public void processorFailed(Workflow w, Processor p, int nfailures, boolean completed, String error) {
			}

			public void processorRan(Workflow w, Processor p, int nruns, boolean completed, DataLine line,
					HashMap<OutputPort, Data> produced) {
			}

			public void processorReceived(Workflow w, Processor p, String port, DataItem item) {
			}
		});
		try {
			// The run uses the execution mode from the preferences, the frame's credentials and
			// servers, and the merged inputs.
			run.execute(1, ClientPreferences.getPreferences().getGASWExecMode(), null, userCredentials, myproxyServer,
					vomsServer, inputs, log);
		} catch (WorkflowException e) {
			JOptionPane.showMessageDialog(this, "Cannot run workflow " + workflow.getName() + ":\n" + e.getMessage(),
					"Execution error", JOptionPane.ERROR_MESSAGE);
		}
	}

	/** Configures the grid libraries, then opens the window on the workflow and data set files given, if any. */
	public static void main(final String[] args) {
		// The proxy configuration is set up before any window exists; the window itself is built
		// on the Swing thread.
		ProxyConfiguration.initConfiguration();
		SwingUtilities.invokeLater(() -> {
			WorkflowFrame frame = new WorkflowFrame();
			frame.setVisible(true);
			// args[0] is a workflow file and args[1] a data set file for it.
			if (args.length > 0)
				frame.openWorkflow(new File(args[0]));
			if (args.length > 1)
				frame.openDataSet(new File(args[1]));
		});
	}
}
