package fr.callalin.i3s.moteur2.execution;

import diet.api.client.DietClient;

import fr.callalin.i3s.moteur2.common.Constants;
import fr.callalin.i3s.moteur2.common.Constants.ExecutionMode;
import fr.callalin.i3s.moteur2.common.Constants.GridExecMode;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.exceptions.WorkflowException;
import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.graph.Graph;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;
import fr.callalin.i3s.moteur2.io.Parser;
import fr.callalin.i3s.moteur2.io.ScuflParseException;
import fr.callalin.i3s.moteur2.io.ScuflParser;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Loop;
import fr.callalin.i3s.moteur2.processor.LoopOutputPort;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WorkflowEdge;
import fr.callalin.i3s.moteur2.services.FileTable;

import bralatro.access.GridUserCredentials;
import bralatro.proxy.GliteProxy;
import bralatro.proxy.ProxyInitializationException;
import bralatro.proxy.VOMSExtensionException;
import bralatro.proxy.myproxy.GlobusMyproxy;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;
import bralatro.transfer.VletConfiguration;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A workflow: a graph of processors that can be executed or simulated.
 * 
 */
@SuppressWarnings("unchecked")
public class Workflow extends Processor implements Runnable {

	private GridUserCredentials credentials;
	private MyproxyServer myproxyServer;
	private VOMSServer vomsServer;
	private File proxy;
	private GridExecMode gaswMode = GridExecMode.GLITE;
	private File gaswTmpDir = null;

	/**
	 * Directed graph to represent the workflow.
	 */
	private Graph wfgraph;

	/**
	 * Input data set for the workflow.
	 */
	private DataSet dataset;

	// miscellaneous
	private boolean scuflFormat = false;
	private Thread thread = null;
	private ArrayList<Event> queue;
	private boolean simulate = false;
	private ExecutionMode mode;
	private int ninputs;
	private int nlistitems;
	private int mean;
	private int stdev;
	private boolean israndinput;
	private WorkflowListener serverListener;
	private ListenersThread listenersThread;
	private boolean stop = false;
	private HashMap<Input, DataArray> inputData;
	private Log log;
	private int id;
	private int key;
	private String author;
	private String version;
	private String description;
	private FileTable table = new FileTable();

	@Override
	public Processor duplicate() {
		return null;
	}

	/**
	 * Constructor.
	 * 
	 */
	public Workflow(String name) {
		super(null, name, null, null);
		wfgraph = new Graph();
		VletConfiguration.initConfiguration();
		// default version and description of the workflow
		this.version = "0.1"; // default value
		this.description = "There is no description for this application. Please contact the developers to know what it is about.";
	}

	public Workflow() {
		this("new workflow");
	}

	/**
	 * Instantiate a Workflow from an XML file against the workflow schema.
	 * 
	 * @param log
	 *            the log file where to write the messages
	 * @param file
	 *            the file containing the definition of the workflow
	 * @throws SAXException
	 * @throws IOException
	 */
	public Workflow(File file, Log log) throws SAXException, IOException {
		// No parent and no name yet. The parser fills in the name and the processors from the
		// file.
		super(null, null, null, null);
		wfgraph = new Graph();

		// The native schema is tried first. Any SAXException from it falls through to the Scufl
		// parser, and scuflFormat records which parser succeeded.
		try {
			new Parser().parse(file, this);
			scuflFormat = false;
		} catch (SAXException ex1) {

			try {
				ScuflParser.parse(file, this, log);
				scuflFormat = true;
			} catch (SAXParseException e) {
				throw e;
			} catch (SAXException e) {
				// A ScuflParseException flagged as Scufl format is also reported as is. Any other
				// Scufl failure means the file is neither format, so the error from the native
				// parser is rethrown.
				if (e instanceof ScuflParseException
						&& ((ScuflParseException) e).isScuflFormat())
					throw e;
				throw ex1;
			}
		}
		VletConfiguration.initConfiguration();
	}

	/**
	 * Constructor with a graph.
	 * 
	 * @param wfm
	 *            the parent workflow
	 * @param name
	 *            name of the workflow
	 * @param graph
	 *            graph representing the workflow
	 */
	public Workflow(Workflow wfm, Graph graph, String name) {
		super(wfm, name, null, null);
		wfgraph = graph;
		VletConfiguration.initConfiguration();
	}

	/**
	 * Check if the workflow comes from a scufl file.
	 *
	 * @return true if the workflow was from an scufl format
	 */
	public boolean isScuflFormat() {
		return scuflFormat;
	}

	/**
	 * Check if the workflow is empty (i.e. contains no processors).
	 *
	 * @return true if the workflow is empty
	 */
	public boolean isEmpty() {
		return wfgraph.isEmpty();
	}

	/**
	 * Gets the graph representing the workflow.
	 * 
	 * @return the graph
	 */
	@Override
	public Graph getGraph() {
		return wfgraph;
	}

	/**
	 * Get the log file associated.
	 */
	public Log getLog() {
		return log;
	}

	public GridUserCredentials getUserCredentials() {
		return credentials;
	}

	public void setUserCredentials(GridUserCredentials cred) {
		credentials = cred;
	}

	public MyproxyServer getMyproxyServer() {
		return myproxyServer;
	}

	public void setMyproxyServer(MyproxyServer server) {
		myproxyServer = server;
	}

	public VOMSServer getVomsServer() {
		return vomsServer;
	}

	public void setVomsServer(VOMSServer server) {
		vomsServer = server;
	}

	public Constants.GridExecMode getGridExecMode() {
		return gaswMode;
	}

	public File getGaswTmpDir() {
		return gaswTmpDir;
	}

	/**
	 * Returns the proxy file to use for gasw executions or, if no proxy file
	 * was set, tries to initialize the proxy from myproxy using the credentials
	 * provided. If both fails and initialization failed, returns null.
	 * 
	 * @return the proxy file to use
	 */
	public File getProxy() {
		// A cached proxy is reused only if the file still exists, is readable and is valid.
		// Otherwise the cache is cleared and a new one is looked up.
		if (proxy != null && proxy.exists() && proxy.canRead()) {
			GliteProxy p = new GliteProxy(proxy);
			if (p.isValid())
				return proxy;
			else
				proxy = null;
		}
		GlobusMyproxy myproxy = null;
		// Explicit credentials take priority over the X509_USER_PROXY environment variable. If
		// neither is available, the method returns null.
		if (credentials != null) {
			myproxy = new GlobusMyproxy(credentials, myproxyServer, vomsServer);
		} else {
			// Fall back on the proxy pointed to by X509_USER_PROXY.
			String proxyPath = System.getenv("X509_USER_PROXY");
			if (proxyPath != null && !proxyPath.isEmpty()) {
				myproxy = new GlobusMyproxy(myproxyServer, vomsServer, new File(
						proxyPath));
			}
		}
		if (myproxy != null) {
			// An expired proxy is renewed from the myproxy server. Renewal failures are logged and
			// give null instead of throwing, so callers must check for null.
			if (myproxy.isValid())
				proxy = myproxy.getProxy();
			else {
				try {
					log.print("Proxy with VOMS extension has expired. "
							+ "Downloading a new proxy from myProxy server "
							+ "and adding VOMS Extension.");
					myproxy.init();
					proxy = myproxy.getProxy();
				} catch (ProxyInitializationException e) {
					log.print(e);
					proxy = null;
				} catch (VOMSExtensionException e) {
					log.print(e);
					proxy = null;
				}
			}
		} else
			proxy = null;
		return proxy;
	}

	/**
	 * Set the proxy file to use.
	 * 
	 * @param proxy
	 */
	public void setProxy(File proxy) {
		this.proxy = proxy;
	}

	/**
	 * Get the table that provides the key, values mapping
	 * 
	 * @return the Filetable.
	 */
	public FileTable getTable() {
		return table;
	}

	/**
	 * Add a couple (dataID, filePath) into the FileTable.
	 * 
	 * @param dataID
	 *            the DIET handler.
	 * @param filePath
	 *            the path to the file which is pointed.
	 */
	public void addToTable(String dataID, String filePath) {
		table.addToTable(dataID, filePath);
	}

	/**
	 * Gets the input.
	 * 
	 * @return the input
	 */
	public Vector<Input> getInputs() {
		return (Vector<Input>) (Vector) wfgraph.getRoots();
	}

	/**
	 * Gets the output.
	 * 
	 * @return the output
	 */
	public Vector<Output> getOutputs() {
		return (Vector<Output>) (Vector) wfgraph.getLeaves();
	}

	/**
	 * Gets the processors.
	 * 
	 * @return the processors
	 */
	public Vector<Processor> getProcessors() {
		return (Vector<Processor>) (Vector) wfgraph.getNodes();
	}

	/**
	 * Gets all processors (i.e. including input and output processors).
	 * 
	 * @return the processors
	 */
	public Collection<Processor> getAllProcessors() {
		return (Collection<Processor>) (Collection) wfgraph.getAllNodes();
	}

	/**
	 * Gets the iterator of all processors.
	 * 
	 * @return the iterator over the processors
	 */
	public Iterator<Processor> getAllProcessorsIterator() {
		return (Iterator<Processor>) (Iterator) wfgraph.getAllNodesIterator();
	}

	/**
	 * Gets the edges.
	 * 
	 * @return the edges
	 */
	public Vector<WorkflowEdge> getEdges() {
		return (Vector<WorkflowEdge>) (Vector) wfgraph.getEdges();
	}

	/**
	 * Gets the processor with the given name contained in this workflow.
	 * 
	 * @param name
	 *            the name
	 * 
	 * @return the processor
	 */
	public Processor getProcessor(String name) {
		return (Processor) wfgraph.getNode(name);
	}

	/**
	 * Check if the workflow is running in simulation mode.
	 * 
	 * @return true, if is simulation
	 */
	public boolean isSimulation() {
		return simulate;
	}

	/**
	 * Sets the name.
	 * 
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the data set.
	 * 
	 * @return the data set
	 */
	public DataSet getDataSet() {
		if (dataset == null)
			dataset = new DataSet(this);
		return dataset;
	}

	/**
	 * Set a new data set to the workflow.
	 * 
	 * @param dataset
	 *            the new data set
	 * 
	 */
	public void setDataSet(DataSet dataset) {
		this.dataset = dataset;
	}

	/**
	 * Add a processor to the workflow.
	 * 
	 * @param processor
	 *            the processor
	 */
	public void addProcessor(Processor processor) {
		// Inputs become graph roots and outputs become leaves, which is what the casts in
		// getInputs and getOutputs rely on. Non-constant inputs are also registered in the data
		// set, but only if one already exists. getDataSet creates it lazily otherwise.
		if (processor.isInput()) {
			wfgraph.addRoot(processor);
			if (!processor.isConstant() && dataset != null)
				dataset.add((Input) processor);
		} else if (processor.isOutput()) {
			wfgraph.addLeaf(processor);
		} else {
			wfgraph.addNode(processor);
		}
	}

	/**
	 * Remove a processor from the workflow.
	 * 
	 * @param processor
	 *            the processor
	 */
	public void removeProcessor(Processor processor) {
		// Constant inputs were never put in the data set, so only non-constant inputs are removed
		// from it.
		wfgraph.removeNode(processor);
		if (processor.isInput() && !processor.isConstant() && dataset != null)
			dataset.remove((Input) processor);
	}

	/**
	 * Creates a new edge between the source and destination processors.
	 * 
	 * @param from
	 *            the source processor
	 * @param outport
	 *            the name of the output port to use from the source processor
	 * @param to
	 *            the destination processor
	 * @param inport
	 *            the name of the input port to use from the destination
	 *            processor
	 * 
	 * @return the newly created and added edge, or null (no edge created)
	 *         if one or both processors were not found or if the port names
	 *         could not be found in respectively the source processor as an
	 *         output port and the destination processor as an input port.
	 */
	public WorkflowEdge addEdge(String from, String outport, String to,
			String inport) {
		// Returns null if either processor name is unknown in this workflow.
		Processor start = getProcessor(from);
		Processor end = getProcessor(to);
		if (start != null && end != null)
			return addEdge(start, outport, end, inport);
		return null;
	}

	/**
	 * Creates a new edge between the source and destination processors. Such
	 * edges can take roots or leaves of the graph as source or destination.
	 * 
	 * @param from
	 *            the source processor
	 * @param to
	 *            the destination processor
	 */
	public WorkflowEdge addEdge(String from, String to) {
		Processor start = getProcessor(from);
		Processor end = getProcessor(to);
		if (start != null && end != null)
			return addEdge(start, end);
		return null;
	}

	/**
	 * Creates a new edge between the source and destination processors.
	 * 
	 * @param from
	 *            the source processor
	 * @param outport
	 *            the name of the output port to use from the source processor
	 * @param to
	 *            the destination processor
	 * @param inport
	 *            the name of the input port to use from the destination
	 *            processor
	 * 
	 * @return the newly created and added edge, or null (no edge created)
	 *         if the port names could not be found in respectively the
	 *         source processor as an output port and the destination
	 *         processor as an input port.
	 */
	public WorkflowEdge addEdge(Processor from, String outport, Processor to,
			String inport) {
		// No edge is added unless both named ports exist.
		if (from.getOutputPort(outport) != null
				&& to.getInputPort(inport) != null) {
			WorkflowEdge edge = new WorkflowEdge(from, outport, to, inport);
			wfgraph.addEdge(edge);
			return edge;
		}
		return null;
	}

	/**
	 * Creates a new edge between the source and destination processors. Such
	 * edges can take roots or leaves of the graph as source or destination.
	 * 
	 * @param from
	 *            the source processor
	 * @param to
	 *            the destination processor
	 */
	public WorkflowEdge addEdge(Processor from, Processor to) {
		WorkflowEdge edge = new WorkflowEdge(from, to);
		wfgraph.addEdge(edge);
		return edge;
	}

	/**
	 * Infers the iteration loop related to a looping processor based on the set
	 * of directed paths leaving that processor.
	 * 
	 * @param processor
	 *            the loop processor
	 * @return the first output port that does not loop back, or null
	 */
	public LoopOutputPort setLoops(Loop processor) {
		// Each output port is searched breadth-first along its downstream edges. If a path comes
		// back into the loop processor, the port's starting edge is recorded as an inner edge. The
		// processor feeding that last hop becomes an inner predecessor.
		for (Port p : processor.getOutputPorts()) {
			LoopOutputPort port = (LoopOutputPort) p;
			boolean found = false;
			for (Edge edge : port.getEdges()) {
				LinkedList<Edge> edges = new LinkedList<Edge>();
				// processed stops the search from revisiting edges, so cycles inside the loop body
				// cannot make it run forever.
				HashSet<Edge> processed = new HashSet<Edge>();
				edges.add(edge);
				while (edges.size() > 0) {
					Edge e = edges.removeFirst();
					processed.add(e);
					Processor proc = (Processor) e.getDest();
					if (proc == processor) {
						port.addInnerEdge((WorkflowEdge) edge);
						processor.addInnerPredecessor((Processor) e.getSource());
						found = true;
					} else {
						Collection<Port> ports = proc.getOutputPorts();
						if (ports != null) {
							for (Port p2 : ports) {
								Collection<Edge> pedges = p2.getEdges();
								if (edges != null)
									for (Edge e2 : pedges) {
										if (!processed.contains(e2)) {
											edges.add(e2);
										}
									}
							}
						}
					}
				}
				// Once one edge of the port loops back, the port's remaining edges are not
				// explored. Only that first looping edge is registered as inner.
				if (found)
					break;
			}
			// The first port with no path back is returned, and the remaining ports are not
			// examined.
			if (!found)
				return port;
		}
		return null;
	}

	public void setServerListener(WorkflowListener listener) {
		serverListener = listener;
	}

	/**
	 * Add a workflow listener, starting the listeners thread if needed.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addListener(WorkflowListener listener) {
		// The listeners thread is started lazily with the first listener.
		if (listenersThread == null) {
			listenersThread = new ListenersThread(this);
			listenersThread.start();
		}
		listenersThread.addListener(listener);
	}

	/**
	 * Remove a workflow listener.
	 * 
	 * @param listener
	 *            the listener to remove
	 */
	public void removeListener(WorkflowListener listener) {
		if (listenersThread != null) {
			listenersThread.removeListener(listener);
			// The listeners thread is stopped and dropped once the last listener is removed. A
			// later addListener starts a fresh one.
			if (listenersThread.isEmpty()) {
				listenersThread.stopThreadLoop();
				listenersThread = null;
			}
		}
	}

	/**
	 * Check the validity of the workflow structure.
	 * 
	 * @throws WorkflowException
	 *             if an output port of a loop processor does not loop back
	 */
	public void validateStructure() throws WorkflowException {
		for (Processor processor : getProcessors()) {
			if (processor instanceof Loop) {
				LoopOutputPort port = setLoops((Loop) processor);
				if (port != null)
					throw new WorkflowException("output port "
							+ port.getName() + " of loop processor "
							+ processor.getName() + " does not loop back");
			}
		}
	}

	/**
	 * Write the workflow to an XML file.
	 *
	 * @param file
	 *            the file
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 * @throws WorkflowException
	 */
	public void write(File file) throws IOException, WorkflowException {
		// The file is written before validation, so an invalid structure still leaves the file on
		// disk and then throws WorkflowException.
		PrintWriter writer = new PrintWriter(file);
		write(writer);
		writer.close();
		validateStructure();
	}

	/**
	 * Gets the workflow Id used to identify events.
	 * 
	 * @return the ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * Internal function to set the identifier for the workflow execution.
	 * 
	 * @param id
	 *            the identifier
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * An event carrying a data item from a source processor to a port of a
	 * destination processor.
	 */

	public class Event {

		private Processor from;
		private Processor to;
		private String port;
		private DataItem data;

		public Event(Processor from, Processor to, String port, DataItem data) {
			this.from = from;
			this.to = to;
			this.port = port;
			this.data = data;
		}

		public DataItem getValue() {
			return data;
		}

		public Processor getSource() {
			return from;
		}

		public Processor getDestination() {
			return to;
		}

		public String getPort() {
			return port;
		}

	}

	/**
	 * Push an event onto the queue and notify the executor.
	 * 
	 * @param from
	 *            the source processor
	 * @param to
	 *            the destination processor
	 * @param port
	 *            the name of the port
	 * @param data
	 *            the data
	 */
	public void pushEvent(Processor from, Processor to, String port,
			DataItem data) {
		// This lock is shared with the queue accesses in run. notify wakes the execution thread if
		// it is waiting for events.
		synchronized (this) {
			queue.add(new Event(from, to, port, data));
			to.addTransferred();
			notify();
		}
	}

	/**
	 * Run the execution of the workflow.
	 */
	@Override
	public void run() {
		if (serverListener != null)
			serverListener.executionStarted(this, id, key);
		if (listenersThread != null)
			listenersThread.notifyStarted(id, key);
		// Every processor is reset before events can be queued for this run.
		for (Processor p : getAllProcessors())
			p.init();
		setCompletedFlag(false);
		// The queue is created before inputs are dispatched, because dispatching pushes events
		// into it.
		queue = new ArrayList<Event>();

		if (simulate) {
			if (mode == ExecutionMode.SIMULATION) {
				// Timed simulation is used only when a resources simulator exists. Otherwise the
				// plain simulator runs.
				if (ResourcesSimulator.getResourcesSimulator() != null) {
					TimeSimulator.getInvoker(this).startSimulator(this,
							ninputs, nlistitems, mean, stdev, israndinput,
							inputData);
				} else {
					Simulator.getInvoker(this).startSimulator(this, ninputs,
							nlistitems, mean, stdev, israndinput, inputData);
				}
			} else {
				Generator.getInvoker(this).startSimulator(this, ninputs,
						nlistitems, mean, stdev, israndinput, inputData);
			}

			// Processors with no input ports and no incoming control edges would never receive an
			// event. They are fired once here with an empty data line.
			for (Processor p : getProcessors()) {
				if (p.getInputPorts().isEmpty() && p.getEdgesTo() == null) {
					Simulator.getInvoker(this).invoke(p,
							new DataLine(new int[0], 0));
				}
			}
		} else {

			Invoker.dispatchInputs(this, inputData);

			// The queue size is read after dispatch, so nevt counts the input events already
			// queued.
			int nevt = 0;
			synchronized (this) {
				nevt = queue.size();
			}

			int n = 0;
			for (Processor p : getProcessors()) {
				if (p.getInputPorts().isEmpty() && p.getEdgesTo() == null) {
					n++;
					p.getInvoker().invoke(p, new DataLine(new int[0], 0));
				}
			}

			// No events and no root processors to fire: nothing to execute.
			if (nevt == 0 && n == 0)
				stop = true;
		}

		// Here, execution runs and is stopped when:
		// 1) the queue is empty and
		// 2) no processor runs
		// or
		// when stopExecution is called.
		while (!stop) {
			boolean empty = false;
			synchronized (this) {
				empty = queue.isEmpty();
			}
			if (!empty) {
				Event ev = null;
				synchronized (this) {
					// Events are handled in FIFO order. The lock is released before receive, so
					// processors can push new events while one is being handled.
					ev = queue.remove(0);
				}
				// Invoke the destination processor.
				// The destination can be either a processor or
				// an output processor.
				ev.getDestination().receive(ev.getSource(), ev.getPort(),
						ev.getValue());

			} else {
				// Wait for new events.
				try {
					synchronized (this) {
						// The one-second timeout makes the loop recheck the termination condition
						// even if no notify arrives.
						wait(1000);
					}
				} catch (InterruptedException ex) {
				}

			}

			// If no processor is active any more, the execution is complete.
			if (queue.isEmpty() && !Invoker.isOneActive(this)) {
				stop = true;
			}
		}

		// The simulation flag is reset so the next execution starts from the requested mode.
		if (simulate)
			simulate = false;
		Invoker.terminateAll(this);
		// Clearing thread is what allows the next execute call. Until then a second call is
		// rejected as already running.
		thread = null;
		setCompletedFlag(true);
		if (serverListener != null)
			serverListener.executionCompleted(this, true);
		if (listenersThread != null)
			listenersThread.notifyCompleted(true);

		// Finalization (attached to execution actually).
		runFinalization();
	}

	/**
	 * Run the finalization of the workflow.
	 */
	public void runFinalization() {

		// if we have used persistent data, then we free them.
		if (!table.isEmpty()) {
			// Each persistent DIET data handle recorded in the table is freed.
			for (int i = 0; i < table.getSize(); i++) {
				DietClient.diet_free_persistent_data(table.getHandler(i));
			}
		}

	}

	/**
	 * Execute the workflow in real mode.
	 * 
	 * @param clientId
	 *            client Id to identify the execution
	 * @param gaswMode
	 *            the requested GASW execution mode
	 * @param gaswTmpDir
	 *            local directory to use as gasw temporary directory
	 * @param myproxyServer
	 *            the myproxy server to use
	 * @param vomsServer
	 *            the VOMS server to use
	 * @param inputs
	 *            the inputs
	 * @param log
	 *            the log to use
	 * 
	 * @throws WorkflowException
	 *             the workflow exception
	 */
	public void execute(int clientId, Constants.GridExecMode gaswMode,
			File gaswTmpDir, GridUserCredentials credentials,
			MyproxyServer myproxyServer, VOMSServer vomsServer,
			HashMap<Input, DataArray> inputs, Log log)
			throws WorkflowException {
		// Real mode ignores the simulation parameters, so they are passed as zero or false.
		execute(clientId, ExecutionMode.REAL, gaswMode, gaswTmpDir, credentials,
				myproxyServer, vomsServer, 0, 0, 0, 0, false, inputs, log);
	}

	/**
	 * Execute the workflow in simulation mode.
	 *
	 * @param clientId
	 *            the client identifier
	 * @param mode
	 *            the mode (simulation or data generation)
	 * @param ninputs
	 *            number of inputs
	 * @param nlistitems
	 *            the number of list items, if inputs are lists
	 * @param mean
	 *            the mean data size in bytes for data items
	 * @param stdev
	 *            the standard deviation of the data size for data items
	 * @param israndinput
	 *            true if the input size varies following a random distribution
	 * @param inputs
	 *            the inputs, if given a priori
	 * @param log
	 *            the log
	 * 
	 * @throws WorkflowException
	 *             the workflow exception
	 */
	public void execute(int clientId, ExecutionMode mode, int ninputs,
			int nlistitems, int mean, int stdev, boolean israndinput,
			HashMap<Input, DataArray> inputs, Log log) throws WorkflowException {
		// Simulation runs use local grid mode and no proxy, myproxy or VOMS settings.
		execute(clientId, mode, GridExecMode.LOCAL, null, null, null, null,
				ninputs, nlistitems, mean, stdev, israndinput, inputs, log);
	}

	/**
	 * Execute a workflow.
	 * 
	 * @param id
	 *            the id
	 * @param mode
	 *            the mode
	 * @param ninputs
	 *            the ninputs
	 * @param nlistitems
	 *            the nlistitems
	 * @param mean
	 *            the mean
	 * @param stdev
	 *            the stdev
	 * @param israndinput
	 *            the israndinput
	 * @param log
	 *            the log
	 * 
	 * @throws WorkflowException
	 *             the workflow exception
	 */
	public void execute(int id, ExecutionMode mode, GridExecMode gaswMode,
			File gaswTmpDir, GridUserCredentials credentials,
			MyproxyServer myproxyServer, VOMSServer vomsServer, int ninputs,
			int nlistitems, int mean, int stdev, boolean israndinput,
			HashMap<Input, DataArray> inputs, Log log)
			throws WorkflowException {

		// log and simulate are assigned before the checks below, so a rejected call still changes
		// them. The other settings keep their previous values.
		this.log = log;

		// Only one execution at a time: thread is non-null from here until run finishes.
		if (thread != null)
			throw new WorkflowException(
					"Workflow already running. Run message ignored.");
		validateStructure();

		// Check that for all inputs there is an array of data if run in REAL
		// mode
		simulate = mode != ExecutionMode.REAL;
		// In real mode, every non-constant input must have a data array. Constant inputs need
		// none.
		if (!simulate) {
			for (Input in : getInputs()) {
				if (!in.isConstant() && (inputs == null || inputs.get(in) == null))
					throw new WorkflowException("Incomplete data set: no input"
							+ " data for input \"" + in.getName()
							+ "\". Execution aborted.");
			}
		}

		this.mode = mode;
		this.gaswMode = gaswMode;
		this.gaswTmpDir = gaswTmpDir;
		this.credentials = credentials;
		this.myproxyServer = myproxyServer;
		this.vomsServer = vomsServer;
		this.ninputs = ninputs;
		this.nlistitems = nlistitems;
		this.mean = mean;
		this.stdev = stdev;
		this.israndinput = israndinput;
		this.id = id;
		inputData = inputs;

		// stop is cleared here because a previous run or stopExecution leaves it set.
		stop = false;
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * Request the execution to stop and wake up the execution thread.
	 */
	public void stopExecution() {
		// stop is read by the execution loop. notify ends its wait early so the flag is seen at
		// once instead of after up to a second.
		stop = true;
		synchronized (this) {
			notify();
		}
	}

	/**
	 * Signal the reception of data at the given port. Not used by workflow
	 * itself but needed to avoid the workflow to be viewed as an abstract.
	 * 
	 * @param source
	 *            the source
	 * @param port
	 *            the port
	 * @param value
	 *            the value
	 */
	@Override
	public void receive(Processor source, String port, DataItem value) {
	}

	/**
	 * Get the invoking service. Not used by workflow itself but needed to avoid
	 * the workflow to be viewed as an abstract.
	 * 
	 * @return the invoker
	 */
	@Override
	public Invoker getInvoker() {
		return null;
	}

	/**
	 * Write an XML representation of the workflow to a character stream.
	 * 
	 * @param writer
	 *            the writer
	 * 
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	@Override
	public void write(Writer writer) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

		// The replacements for version, author and description escape "&" first. Otherwise the "&"
		// of "&lt;" would be escaped again. For example, "a<b" becomes "a&lt;b" rather than
		// "a&amp;lt;b". A null version or author is written as "unknown".
		writer.write("<workflow" + " name=\"" + getName() + "\""
				+ " version=\""
				+ (getVersion() == null ? "unknown" : getVersion()
						.replace("&", "&amp;").replace("<", "&lt;")
						.replace(">", "&gt;")) + "\""
				+ " author=\""
				+ (getAuthor() == null ? "unknown" : getAuthor()
						.replace("&", "&amp;").replace("<", "&lt;")
						.replace(">", "&gt;")) + "\"" + ">\n\n");

		if (description != null)
			writer.write("  <description>"
					+ getDescription().replace("&", "&amp;")
							.replace("<", "&lt;").replace(">", "&gt;")
					+ "</description>\n\n");

		writer.write("  <interface>\n");
		for (Input input : getInputs()) {
			input.write(writer);
		}
		for (Output output : getOutputs()) {
			output.write(writer);
		}
		writer.write("  </interface>\n\n");

		writer.write("  <processors>\n");
		for (Processor processor : getProcessors()) {
			processor.write(writer);
		}
		writer.write("  </processors>\n\n");

		// Scan edges to find whether there are data links and coordinations
		// to write.
		boolean hasDataLinks = false;
		boolean hasControlLinks = false;
		for (WorkflowEdge e : getEdges()) {
			if (e.isControl()) {
				if (hasControlLinks)
					continue;
				hasControlLinks = true;
				if (hasDataLinks)
					break;
			} else {
				if (hasDataLinks)
					continue;
				hasDataLinks = true;
				if (hasControlLinks)
					break;
			}
		}

		if (hasDataLinks) {
			writer.write("  <links>\n");
			for (WorkflowEdge e : getEdges()) {
				if (e.isControl())
					continue;
				// Input and output processors are written by name alone. Other endpoints are
				// written as "name:port", for example "proc:out".
				String sname = e.getSource().getName();
				String dname = e.getDest().getName();
				if (!e.getSource().isInput())
					sname += ":" + e.getSourcePort();
				if (!e.getDest().isOutput())
					dname += ":" + e.getDestPort();
				writer.write("      <link from=\"" + sname + "\" to=\"" + dname
						+ "\" />\n");
			}
			writer.write("  </links>\n\n");
		}

		if (hasControlLinks) {
			writer.write("  <coordinations>\n");
			for (WorkflowEdge e : getEdges()) {
				if (!e.isControl())
					continue;
				writer.write("      <link from=\"" + e.getSource().getName()
						+ "\" to=\"" + e.getDest().getName() + "\" />\n");
			}
			writer.write("  </coordinations>\n\n");
		}

		writer.write("</workflow>\n");

		// The workflow has now been saved in the native format, so it no longer counts as Scufl.
		scuflFormat = false;
	}

	/**
	 * Gets the panel. Not used by workflow itself but needed to avoid the
	 * workflow to be viewed as an abstract.
	 * 
	 * @param rootPanel
	 *            the root panel
	 * 
	 * @return the panel
	 */
	@Override
	public ProcessorPanel getPanel(NodeEditor rootPanel) {
		return null;
	}

	/**
	 * Notify the listeners that a processor is run.
	 * 
	 * @param processor
	 *            the processor
	 */
	public void notifyRun(Processor processor) {
		if (serverListener != null)
			serverListener.processorRun(this, processor);
		if (listenersThread != null)
			listenersThread.notifyRun(processor);
	}

	/**
	 * Notify the listeners that a processor service invocation has produced a
	 * result.
	 * 
	 * @param processor
	 *            the processor
	 * @param n
	 *            the number of the invocation
	 * @param line
	 *            the data line for which the execution is required
	 * @param produced
	 *            the produced data
	 */
	public void notifyRan(Processor processor, int n, DataLine line,
			HashMap<OutputPort, Data> produced) {
		// Completion is read once, so both listener paths report the same value.
		boolean isCompleted = processor.isCompleted();
		if (serverListener != null)
			serverListener.processorRan(this, processor, n, isCompleted, line,
					produced);
		if (listenersThread != null)
			listenersThread.notifyRan(processor, n, isCompleted, line, produced);
	}

	/**
	 * Notify the listener that a processor service invocation has failed.
	 * 
	 * @param processor
	 *            the processor
	 * @param n
	 *            the number of the invocation
	 * @param error
	 *            the error message
	 */
	public void notifyFailed(Processor processor, int n, String error) {
		boolean isCompleted = processor.isCompleted();
		if (serverListener != null)
			serverListener.processorFailed(this, processor, n, isCompleted,
					error);
		if (listenersThread != null)
			listenersThread.notifyFailed(processor, n, isCompleted, error);
	}

	/**
	 * Notify the listener that a processor has received a data item.
	 * 
	 * @param processor
	 *            the processor
	 * @param port
	 *            the port
	 * @param item
	 *            the item
	 */
	public void notifyReceived(Processor processor, String port, DataItem item) {
		if (serverListener != null)
			serverListener.processorReceived(this, processor, port, item);
		if (listenersThread != null)
			listenersThread.notifyReceived(processor, port, item);
	}

	/**
	 * Print outputs of all workflow sink processors.
	 * 
	 * @param log
	 */
	public void printOutputs(Log log) {
		for (Output out : getOutputs())
			out.printOutputs(log);
	}

	/**
	 * Save all the workflow outputs into an XML file.
	 * 
	 * @param outputFile
	 */
	public void saveOutputs(File outputFile) {
		StringBuilder outputString = new StringBuilder();
		outputString.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		outputString.append("<outputdata>\n");
		for (Output out : getOutputs())
			outputString.append(out.getOutputString());
		outputString.append("</outputdata>\n");

		// A write failure is logged and not rethrown, so callers get no error signal.
		try {
			FileWriter writer = new FileWriter(outputFile);
			writer.write(outputString.toString());
			writer.close();
		} catch (IOException ex) {
			log.print("Cannot save workflow outputs to file: "
					+ ex.getMessage());
		}
	}

	private Process dot = null;
	private OutputStreamWriter dotInput = null;

	public boolean isDotRunning() {
		if (dot == null)
			return false;
		// exitValue throws IllegalThreadStateException while the process is still alive. Once it
		// has exited, the process and its input writer are released.
		try {
			dot.exitValue();
			dot = null;
			try {
				dotInput.close();
			} catch (IOException e) {
			}
			dotInput = null;
			return false;
		} catch (IllegalThreadStateException e) {
			// still running
			return true;
		}

	}

	/**
	 * Get a dot description of the workflow as input stream. Dot must be
	 * installed on the running machine. A new dot process is launched if none
	 * was started yet or if dot is configured to be restarted.
	 * 
	 * @return the dot description in an input stream
	 */
	public InputStream getDotRepresentation() {
		// A dot process is started on the first call, and on every call when the restart
		// preference is set.
		if (dot == null
				|| ClientPreferences.getPreferences().isRestartDot()) {
			try {
				String dotbin = ClientPreferences.getPreferences().getDotPath();
				dot = Runtime.getRuntime().exec(dotbin, null, null);
				dotInput = new OutputStreamWriter(dot.getOutputStream());
			} catch (IOException e) {
				if (log != null)
					log.exit(e);
				else
					e.printStackTrace();
				return null;
			}
		}

		try {
			dotInput.write("digraph G {\n");
			for (Processor n : getAllProcessors()) {
				// Non-boring orphan nodes are written alone so they appear even without edges.
				if (!n.isBoring() && n.isOrphan()) {
					dotInput.write(" \"" + n.getName() + "\"");
					dotInput.write(";\n");
				}
				// Data edges come from the output ports and boring ones are skipped. Control edges
				// come from getEdgesFrom and are all written.
				for (Port p : n.getOutputPorts()) {
					for (Edge e : p.getEdges()) {
						if (!e.isBoring()) {
							dotInput.write(" \"" + e.getSource().getName()
									+ "\" -> \"" + e.getDest().getName()
									+ "\";\n");
						}
					}
				}
				Vector<Edge> edges = n.getEdgesFrom();
				if (edges != null)
					for (Edge e : edges) {
						dotInput.write(" \"" + e.getSource().getName()
								+ "\" -> \"" + e.getDest().getName() + "\";\n");
					}
			}

			dotInput.write("}\n");
			dotInput.flush();
			// With restart enabled, closing the input gives dot end-of-file so it produces its
			// output. Otherwise the stream stays open so the same process can be reused.
			if (ClientPreferences.getPreferences().isRestartDot()) {
				dotInput.close();
			}
		} catch (IOException e) {
			log.print(e);
		}
		return dot.getInputStream();
	}

	public void setKey(int key) {
		this.key = key;
	}

	/**
	 * Get version of the workflow
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return this.version;
	}

	/**
	 * Set version of the workflow
	 * 
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Get the description of the workflow
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Set the workflow description
	 * 
	 * @param description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get the workflow author
	 * 
	 * @return the author
	 */
	public String getAuthor() {
		return author;
	}

	/**
	 * Set the author of the workflow
	 * 
	 * @param author
	 */
	public void setAuthor(String author) {
		this.author = author;
	}
}
