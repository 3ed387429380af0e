/*
 * Runs a workflow on a remote engine server, or rejoins a run already going, over a
 * CommunicationClient, and turns the server's messages into WorkflowListener calls. startExecution
 * sends the workflow, its input data and grid credentials and waits for the acceptance reply.
 * connect attaches to an existing run and also loads its workflow and the statistics of each
 * processor. Both end in follow(), whose daemon thread reads events and passes each to dispatch()
 * until the connection fails. dispatch decodes each event by its name and by field position, using
 * MoteurServer's data readers. stopExecution and disconnect write to the same connection, so one
 * of the two starting calls must have succeeded first.
 */
package fr.callalin.i3s.moteur2.common;

import fr.callalin.i3s.moteur2.communicator.CommunicationClient;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.exceptions.CommunicationException;
import fr.callalin.i3s.moteur2.exceptions.ProtocolException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.io.Parser;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.services.ServerName;

import bralatro.access.GridUserCredentials;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.io.IOException;
import java.io.StringWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.SAXException;

/**
 * The engine client: runs a workflow on the server chosen in the client preferences (a
 * MoteurDaemon) and hands the events of the run to a listener, in the order the server sends them.
 */
public class Moteur2 {

	private Workflow workflow;
	private final WorkflowListener listener;
	private final Constants.ExecutionMode mode;
	private CommunicationClient client;
	/**
	 * id and key identify the run. connectionId equals key for a run started here and is the
	 * number the server returns after connect; disconnect sends it.
	 */
	private int id, key, connectionId;
	/**
	 * Volatile because the event thread sets it on a stop event while other threads read it
	 * through isCompleted.
	 */
	private volatile boolean completed;
	private String error;
	private ArrayList<ProcessorStatistics> statistics;

	public Moteur2(Workflow workflow, WorkflowListener listener, Constants.ExecutionMode mode) {
		this.workflow = workflow;
		this.listener = listener;
		this.mode = mode;
	}

	/**
	 * Sends the workflow, its inputs and the mode to the server; returns whether the run started
	 * (otherwise getError() tells why).
	 */
	public boolean startExecution() {
		ClientPreferences prefs = ClientPreferences.getPreferences();
		try {
			client = open();
			StringWriter writer = new StringWriter();
			workflow.write(writer);
			ArrayList<Object> inputs = new ArrayList<Object>();
			// Each input with data adds its name, then the flattened values from
			// MoteurServer.writeData. Inputs whose data is null are left out.
			for (Map.Entry<Input, DataArray> entry : workflow.getDataSet().getData().entrySet())
				if (entry.getValue() != null) {
					inputs.add(entry.getKey().getName());
					inputs.addAll(MoteurServer.writeData(entry.getValue()));
				}
			// the user's grid credentials and servers: the workflow's (the window's), else the client preferences'
			GridUserCredentials user = workflow.getUserCredentials() != null ? workflow.getUserCredentials()
					: new GridUserCredentials(prefs.getUserCertFile(), prefs.getUserKeyFile(), null, prefs.getVomsServer().getName());
			MyproxyServer myproxy = workflow.getMyproxyServer() != null ? workflow.getMyproxyServer() : prefs.getMyproxyServer();
			VOMSServer voms = workflow.getVomsServer() != null ? workflow.getVomsServer() : prefs.getVomsServer();
			// The order of the fields is what the server reads: command, workflow XML, execution
			// mode, Gasw exec mode, temp dir path or null, then the preference counts, mean,
			// standard deviation and random flag, the inputs list, and one list of credential and
			// proxy/VOMS server fields.
			client.write("run", writer.toString(), mode.name(), prefs.getGASWExecMode().name(),
					prefs.getGASWTempDir() == null ? null : prefs.getGASWTempDir().getPath(), prefs.getNInputs(),
					prefs.getNArrayItems(), prefs.getMean(), prefs.getStDev(), prefs.isRandomInput(), inputs,
					Arrays.asList(user.getLogin(), user.getPassword(), user.getDistinguishedName(),
							user.getVirtualOrganization(), user.getPassphrase(),
							user.getCertificate() == null ? null : user.getCertificate().getPath(),
							user.getKey() == null ? null : user.getKey().getPath(), myproxy.getHost(), myproxy.getPort(),
							voms.getDN(), voms.getName(), voms.getPort(), voms.getHost()));

			// events may come before the reply: they are handed on after executionStarted
			ArrayList<ArrayList<Object>> early = new ArrayList<ArrayList<Object>>();
			ArrayList<Object> reply = client.read();
			// Events are lists headed by a String name, while the reply is headed by a Boolean.
			// Anything read before the first Boolean-headed list is therefore kept as an early
			// event.
			while (!reply.isEmpty() && !(reply.get(0) instanceof Boolean)) {
				early.add(reply);
				reply = client.read();
			}
			if (!CommunicationClient.getBool(reply, 0)) {
				error = reply.size() > 1 ? String.valueOf(reply.get(1)) : "run refused";
				client.close();
				return false;
			}
			// An accepted reply is laid out as [true, id, key]. A refused one may carry a reason
			// at index 1.
			id = CommunicationClient.getInt(reply, 1);
			key = CommunicationClient.getInt(reply, 2);
			connectionId = key;
			if (listener != null)
				listener.executionStarted(workflow, id, key);
			// Early events are dispatched on this thread before follow() starts the reader thread.
			// The listener therefore sees them after executionStarted and before any later event,
			// in the server's order.
			for (ArrayList<Object> event : early)
				dispatch(event);
			follow();
			return true;
		} catch (CommunicationException | ProtocolException | IOException e) {
			error = e.getMessage();
			if (client != null)
				client.close();
			return false;
		}
	}

	/**
	 * Reconnects to the run of the given id with its key: the workflow, its completion flag and
	 * the statistics of its processors come from the server, the later events go to the listener.
	 */
	public static Moteur2 connect(int id, int key, WorkflowListener listener) throws CommunicationException,
			ProtocolException {
		// Workflow and mode start null: the workflow comes from the reply, and with a null mode
		// type() passes port types through unchanged.
		Moteur2 moteur = new Moteur2(null, listener, null);
		moteur.client = open();
		try {
			moteur.client.write("connect", id, key);
			// Reply layout: [true, connection id, workflow XML, completed flag, statistics list].
			ArrayList<Object> reply = moteur.client.read();
			if (!CommunicationClient.getBool(reply, 0))
				throw new CommunicationException("connection to workflow " + id + " refused"
						+ (reply.size() > 1 ? ": " + reply.get(1) : ""));
			moteur.id = id;
			moteur.key = key;
			moteur.connectionId = CommunicationClient.getInt(reply, 1);
			moteur.workflow = new Parser().parse(CommunicationClient.getString(reply, 2));
			moteur.completed = CommunicationClient.getBool(reply, 3);
			moteur.statistics = readStatistics(moteur.workflow, CommunicationClient.getList(reply, 4));
		} catch (CommunicationException | ProtocolException e) {
			moteur.client.close();
			throw e;
		} catch (SAXException | IOException e) {
			moteur.client.close();
			throw new ProtocolException("invalid workflow from server: " + e.getMessage());
		}
		moteur.follow();
		return moteur;
	}

	public void stopExecution() throws CommunicationException {
		// Only sends the request. Completion arrives later as a stop event that sets the completed
		// flag.
		client.write("stop", id, key);
	}

	/** Stops following the run, which goes on on the server. */
	public void disconnect() throws CommunicationException {
		client.write("disconnect", id, connectionId);
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public int getId() {
		return id;
	}

	public int getKey() {
		return key;
	}

	public boolean isCompleted() {
		return completed;
	}

	public String getError() {
		return error;
	}

	/** The statistics of the processors when reconnected, null otherwise. */
	public ArrayList<ProcessorStatistics> getStatistics() {
		return statistics;
	}

	private static CommunicationClient open() throws CommunicationException {
		ClientPreferences prefs = ClientPreferences.getPreferences();
		ArrayList<ServerName> names = prefs.getServerNames();
		if (names.isEmpty())
			throw new CommunicationException("no server in the client preferences");
		// Clamps the preferred index into range: with 3 servers, index -1 picks 0 and index 7
		// picks 2.
		ServerName server = names.get(Math.min(Math.max(prefs.getServerIndex(), 0), names.size() - 1));
		return new CommunicationClient(server.getHostname(), server.getPort());
	}

	/** Hands the events on to the listener, in a thread of its own, until the connection ends. */
	private void follow() {
		// The loop ends only when read throws CommunicationException. dispatch catches its own
		// ProtocolExceptions, so a malformed event does not stop the thread.
		Thread thread = new Thread(() -> {
			try {
				while (true)
					dispatch(client.read());
			} catch (CommunicationException e) {
				// connection closed
				client.close();
			}
		}, "moteur2 events " + id);
		// A daemon thread does not keep the JVM running once the other threads have ended.
		thread.setDaemon(true);
		thread.start();
	}

	private void dispatch(ArrayList<Object> event) {
		try {
			String name = CommunicationClient.getString(event, 0);
			// A stop event is handled before the processor lookup because it names no processor.
			// It reports the run as completed with true.
			if (name.equals("stop")) {
				completed = true;
				if (listener != null)
					listener.executionCompleted(workflow, true);
				return;
			}
			Processor p = workflow.getProcessor(CommunicationClient.getString(event, 1));
			if (p == null)
				throw new ProtocolException("no processor " + event.get(1));
			// The lookup comes before this check, so an unknown processor is reported as a warning
			// even when there is no listener.
			if (listener == null)
				return;
			if (name.equals("procrun"))
				listener.processorRun(workflow, p);
			else if (name.equals("procfailed"))
				listener.processorFailed(workflow, p, CommunicationClient.getInt(event, 2),
						CommunicationClient.getBool(event, 3), CommunicationClient.getString(event, 4));
			else if (name.equals("procran")) {
				DataLine line = null;
				HashMap<OutputPort, Data> produced = null;
				// procran layout: [name, processor, int, bool, consumed list, produced list].
				// Without the lists, line and produced stay null.
				if (event.size() > 4) {
					produced = new HashMap<OutputPort, Data>();
					ArrayList<Object> produces = CommunicationClient.getList(event, 5);
					// The line takes the indices of the last produced port read, or none if
					// nothing was produced. Outputs are read first because the DataLine needs
					// these indices before the consumed data goes in.
					int[] indices = new int[0];
					// Each entry is a port name followed by encoded data. readData returns the
					// data and the position after it, which moves the loop on.
					for (int i = 0; i < produces.size();) {
						OutputPort port = (OutputPort) port(p.getOutputPorts(), CommunicationClient.getString(produces, i++));
						AbstractMap.SimpleEntry<Data, Integer> d = MoteurServer.readData(produces, i, type(port.getType()));
						produced.put(port, d.getKey());
						indices = d.getKey().getIndices();
						i = d.getValue();
					}
					line = new DataLine(indices, 0);
					ArrayList<Object> processes = CommunicationClient.getList(event, 4);
					for (int i = 0; i < processes.size();) {
						InputPort port = (InputPort) port(p.getInputPorts(), CommunicationClient.getString(processes, i++));
						AbstractMap.SimpleEntry<Data, Integer> d = MoteurServer.readData(processes, i, type(port.getType()));
						line.put(port, d.getKey());
						i = d.getValue();
					}
				}
				listener.processorRan(workflow, p, CommunicationClient.getInt(event, 2),
						CommunicationClient.getBool(event, 3), line, produced);
			} else if (name.equals("procdata")) {
				// procdata layout: [name, processor, port, indices, tags, eol flag, void flag,
				// value]. With eol set, index 7 is an int; with neither flag set, it is a string
				// value.
				String portName = CommunicationClient.getString(event, 2);
				int[] indices = MoteurServer.readIndices(CommunicationClient.getList(event, 3), 0);
				HashMap<String, String> tags = MoteurServer.readTags(CommunicationClient.getList(event, 4), 0);
				DataItem item;
				if (CommunicationClient.getBool(event, 5))
					item = new DataItem(indices, CommunicationClient.getInt(event, 7), tags);
				else if (CommunicationClient.getBool(event, 6))
					item = new DataItem(indices);
				else {
					// an input processor receives its data on no port
					Class type = p instanceof Input ? ((Input) p).getType()
							: ((InputPort) port(p.getInputPorts(), portName)).getType();
					item = new DataItem(MoteurServer.readValue(CommunicationClient.getString(event, 7), type(type)), indices, tags);
				}
				listener.processorReceived(workflow, p, portName, item);
			} else
				throw new ProtocolException("unknown event " + name);
		} catch (ProtocolException e) {
			// A malformed event is only reported on standard error and dropped, and reading goes
			// on.
			System.err.println("Warning: invalid message from server: " + e.getMessage());
		}
	}

	/** The type values of a run come in as: simulated runs give text labels, whatever the port's type. */
	private Class type(Class portType) {
		// After connect the mode is null, so the port type itself is returned.
		return mode == Constants.ExecutionMode.SIMULATION || mode == Constants.ExecutionMode.GENERATION ? String.class : portType;
	}

	private static Port port(Iterable<Port> ports, String name) throws ProtocolException {
		for (Port port : ports)
			if (port.getName().equals(name))
				return port;
		// dispatch turns this into a warning, and connect into a refused connection.
		throw new ProtocolException("no port " + name);
	}

	/** Reads the statistics MoteurServer.connect sends. */
	private static ArrayList<ProcessorStatistics> readStatistics(Workflow workflow, ArrayList<Object> stat)
			throws ProtocolException {
		ArrayList<ProcessorStatistics> result = new ArrayList<ProcessorStatistics>();
		// Layout: processor count, then for each processor its name, input port blocks, number of
		// runs, completed flag, output port blocks, failure count and failure messages.
		int n = CommunicationClient.getInt(stat, 0);
		int i = 1;
		for (int k = 0; k < n; k++) {
			String name = CommunicationClient.getString(stat, i++);
			Processor p = workflow.getProcessor(name);
			if (p == null)
				throw new ProtocolException("no processor " + name);
			ProcessorStatistics s = new ProcessorStatistics(name);
			// input ports (names) until the number of runs (an int)
			while (i < stat.size() && stat.get(i) instanceof String) {
				InputPort port = (InputPort) port(p.getInputPorts(), CommunicationClient.getString(stat, i++));
				ArrayList<DataItem> items = new ArrayList<DataItem>();
				int nitems = CommunicationClient.getInt(stat, i++);
				for (int j = 0; j < nitems; j++) {
					// The step of length + 1 allows one count slot before the indices, so indices
					// [0, 2] take 3 slots.
					int[] indices = MoteurServer.readIndices(stat, i);
					i += indices.length + 1;
					HashMap<String, String> tags = MoteurServer.readTags(stat, i);
					// Tags take a count slot plus a key and a value per entry: two tags take 5
					// slots, and null tags take only the count slot.
					i += 1 + (tags == null ? 0 : 2 * tags.size());
					boolean eol = CommunicationClient.getBool(stat, i++);
					boolean isvoid = CommunicationClient.getBool(stat, i++);
					// The same three cases as in a procdata event: eol items carry an int, void
					// items only their indices, and other items a string value parsed with the
					// port's type.
					if (eol)
						items.add(new DataItem(indices, CommunicationClient.getInt(stat, i++), tags));
					else if (isvoid)
						items.add(new DataItem(indices));
					else
						items.add(new DataItem(MoteurServer.readValue(CommunicationClient.getString(stat, i++),
								port.getType()), indices, tags));
				}
				s.received.put(port.getName(), items);
			}
			s.nruns = CommunicationClient.getInt(stat, i++);
			s.completed = CommunicationClient.getBool(stat, i++);
			// output ports (names) until the number of failures (an int)
			while (i < stat.size() && stat.get(i) instanceof String) {
				OutputPort port = (OutputPort) port(p.getOutputPorts(), CommunicationClient.getString(stat, i++));
				ArrayList<Data> data = new ArrayList<Data>();
				int size = CommunicationClient.getInt(stat, i++);
				for (int j = 0; j < size; j++) {
					// Unlike dispatch, this parses values with the port type whatever the mode.
					AbstractMap.SimpleEntry<Data, Integer> d = MoteurServer.readData(stat, i, port.getType());
					data.add(d.getKey());
					i = d.getValue();
				}
				s.produced.put(port.getName(), data);
			}
			int nfailures = CommunicationClient.getInt(stat, i++);
			for (int j = 0; j < nfailures; j++)
				s.failures.add(CommunicationClient.getString(stat, i++));
			result.add(s);
		}
		return result;
	}

	/** What a processor of a run received, produced and how often it ran and failed. */
	public static class ProcessorStatistics {
		private final String name;
		private int nruns;
		private boolean completed;
		/**
		 * Keyed by port name and filled by readStatistics. The getters return these maps
		 * themselves, so a caller's changes show here.
		 */
		private final HashMap<String, ArrayList<DataItem>> received = new HashMap<String, ArrayList<DataItem>>();
		private final HashMap<String, ArrayList<Data>> produced = new HashMap<String, ArrayList<Data>>();
		private final ArrayList<String> failures = new ArrayList<String>();

		ProcessorStatistics(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public int getNRuns() {
			return nruns;
		}

		public boolean isCompleted() {
			return completed;
		}

		/** The items received on each input port. */
		public HashMap<String, ArrayList<DataItem>> getReceived() {
			return received;
		}

		/** The data produced on each output port. */
		public HashMap<String, ArrayList<Data>> getProduced() {
			return produced;
		}

		public ArrayList<String> getFailures() {
			return failures;
		}
	}
}
