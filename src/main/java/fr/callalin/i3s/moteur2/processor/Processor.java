package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.Simulator;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.graph.Graph;
import fr.callalin.i3s.moteur2.graph.Node;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;
import fr.callalin.i3s.moteur2.iteration.Cross;
import fr.callalin.i3s.moteur2.iteration.Operator;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A node of a workflow that is invoked on the data lines its iteration strategy builds from the
 * data received on its input ports, and sends what each invocation produces along the edges of
 * its output ports.
 */
public abstract class Processor extends Node {

	protected Workflow workflow;
	private Operator strategy = null;

	// execution state, reset by init()
	private HashMap<InputPort, PortState> states = new HashMap<InputPort, PortState>();
	/**
	 * Keys (Arrays.toString of the indices) of the lines already invoked. fire recomputes every
	 * combination on each receive, and this keeps each line to one invocation.
	 */
	private HashSet<String> fired = new HashSet<String>();
	/**
	 * Indices of every submitted line; at completion they give the sizes of the output arrays.
	 */
	private ArrayList<int[]> lines = new ArrayList<int[]>();
	private HashMap<OutputPort, DataArray> production = new HashMap<OutputPort, DataArray>();
	/**
	 * Stays null until the first failure.
	 */
	private ArrayList<String> failures = null;
	/**
	 * Invocations submitted but not yet ran, failed or withdrawn. Completion waits for this to
	 * reach zero.
	 */
	private int pending = 0;
	private int nruns = 0;
	private int transferred = 0;
	private boolean started = false;
	/**
	 * volatile because other processors read it through isCompleted without holding this
	 * processor's lock.
	 */
	private volatile boolean completed = false;
	private double time = 0;
	private double data = 0;

	protected Processor() {
	}

	public Processor(Processor p) {
		copyFrom(p);
	}

	public Processor(Workflow wf, String name) {
		workflow = wf;
		this.name = name;
	}

	public Processor(Workflow wf, String name, Vector<Port> in, Vector<Port> out) {
		this(wf, name);
		if (in != null)
			setInputPorts(in);
		if (out != null)
			setOutputPorts(out);
	}

	public abstract Processor duplicate();

	public abstract Invoker getInvoker();

	public abstract ProcessorPanel getPanel(NodeEditor parent);

	/** The graph of a processor that holds one (a workflow); null otherwise. */
	public Graph getGraph() {
		return null;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	/**
	 * Takes the workflow, name, ports and iteration strategy of p (the ports are copied).
	 */
	public void copyFrom(Processor p) {
		workflow = p.workflow;
		name = p.name;
		// Maps each original input port to its copy, so the copied strategy refers to the new
		// ports.
		HashMap<InputPort, InputPort> map = new HashMap<InputPort, InputPort>();
		inputPorts = new Vector<Port>();
		for (Port port : p.inputPorts) {
			InputPort in = (InputPort) port;
			// The copies are new ports bound to this processor.
			InputPort copy = new InputPort(in.getName(), this, in.getDepth(), in.getType());
			map.put(in, copy);
			inputPorts.add(copy);
		}
		outputPorts = new Vector<Port>();
		for (Port port : p.outputPorts) {
			OutputPort out = (OutputPort) port;
			outputPorts.add(new OutputPort(out.getName(), this, out.getDepth(), out.getType()));
		}
		strategy = p.strategy == null ? null : p.strategy.copy(map);
		time = p.time;
		data = p.data;
	}

	public Collection<Port> getInputPorts() {
		// Returns a copy, so callers can iterate while ports are added or removed.
		return new Vector<Port>(inputPorts);
	}

	public Collection<Port> getOutputPorts() {
		return new Vector<Port>(outputPorts);
	}

	public void addInputPort(InputPort port) {
		port.setNode(this);
		inputPorts.add(port);
	}

	public void addOutputPort(OutputPort port) {
		port.setNode(this);
		outputPorts.add(port);
	}

	public void removeInputPort(String name) {
		Port p = getInputPort(name);
		if (p != null) {
			inputPorts.remove(p);
			if (strategy != null)
				strategy.remove((InputPort) p);
		}
	}

	public void removeOutputPort(String name) {
		Port p = getOutputPort(name);
		if (p != null)
			outputPorts.remove(p);
	}

	/** Removes from the workflow every edge that starts or ends at this processor. */
	public void removeAllEdges() {
		if (workflow == null)
			return;
		// Iterates over a copy, because edges are removed from the graph during the loop.
		for (Edge e : new Vector<Edge>(workflow.getGraph().getEdges()))
			if (e.getSource() == this || e.getDest() == this)
				workflow.getGraph().removeEdge(e);
	}

	/** Sets the iteration strategy; its ports are added to the input ports they are not among. */
	public void setInputPorts(Operator op) {
		strategy = op;
		// Ports already present are not added twice; new ones are bound to this processor.
		for (InputPort p : op.getPorts())
			if (!inputPorts.contains(p))
				addInputPort(p);
	}

	public Operator getStrategy() {
		return strategy;
	}

	/**
	 * The iteration strategy crossed with the input ports left out of it (a cross of all the
	 * input ports when there is none).
	 */
	public Operator getEffectiveStrategy() {
		Operator op = strategy;
		Vector<InputPort> ports = op == null ? new Vector<InputPort>() : op.getPorts();
		// For example, ports a, b and c with a strategy on a and b give Cross(strategy, c). With
		// no strategy they give Cross(a, b, c).
		if (op == null || ports.size() < inputPorts.size()) {
			Cross all = new Cross();
			if (op != null)
				all.add(op);
			for (Port p : inputPorts)
				if (!ports.contains(p))
					all.add((InputPort) p);
			op = all;
		}
		return op;
	}

	public boolean isInput() {
		return false;
	}

	public boolean isOutput() {
		return false;
	}

	public boolean isConstant() {
		return false;
	}

	/** True when no edge (data or control) starts or ends at this processor. */
	public boolean isOrphan() {
		for (Port p : inputPorts)
			if (!p.getEdges().isEmpty())
				return false;
		for (Port p : outputPorts)
			if (!p.getEdges().isEmpty())
				return false;
		// edgesFrom and edgesTo hold the control edges and are null, not empty, when there are
		// none.
		return edgesFrom == null && edgesTo == null;
	}

	public boolean isCompleted() {
		return completed;
	}

	protected void setCompletedFlag(boolean b) {
		completed = b;
	}

	public synchronized int getNRuns() {
		return nruns;
	}

	/** What each output port produced in this execution. */
	public synchronized HashMap<OutputPort, DataArray> getProduction() {
		// Copies the map, but the DataArrays inside are shared.
		return new HashMap<OutputPort, DataArray>(production);
	}

	/** The error messages of the failed invocations, or null. */
	public synchronized ArrayList<String> getFailures() {
		return failures;
	}

	public synchronized void addTransferred() {
		transferred++;
	}

	/** Computing time of one invocation, in seconds, for simulations. */
	public double getTime() {
		return time;
	}

	/** Size of the data one invocation transfers, in Mb, for simulations. */
	public double getData() {
		return data;
	}

	/** Sets the computing time (s) and data size (Mb) of one invocation, for simulations. */
	public void setSimulation(double time, double data) {
		this.time = time;
		this.data = data;
	}

	/** Resets the execution state before a run. */
	public synchronized void init() {
		// Every port gets a fresh state, so a run never sees the previous run's items.
		states = new HashMap<InputPort, PortState>();
		for (Port p : inputPorts) {
			((InputPort) p).reset();
			states.put((InputPort) p, new PortState(((InputPort) p).getDepth()));
		}
		production = new HashMap<OutputPort, DataArray>();
		for (Port p : outputPorts)
			production.put((OutputPort) p, new DataArray(null, null, ((OutputPort) p).getDepth() + 1));
		fired = new HashSet<String>();
		lines = new ArrayList<int[]>();
		failures = null;
		pending = 0;
		nruns = 0;
		transferred = 0;
		started = false;
		completed = false;
	}

	/**
	 * Receives an item on a port: the data lines it completes are invoked.
	 */
	public synchronized void receive(Processor source, String port, DataItem value) {
		InputPort in = (InputPort) getInputPort(port);
		if (in == null)
			return;
		in.receive(value);
		workflow.notifyReceived(this, port, value);
		PortState st = states.get(in);
		// A port added after init gets its state here.
		if (st == null)
			states.put(in, st = new PortState(in.getDepth()));
		st.add(value);
		// The lines this item completes are invoked before completion is checked.
		fire();
		checkCompleted();
	}

	/** Called when a control predecessor has completed. */
	synchronized void controlReady() {
		fire();
		checkCompleted();
	}

	/**
	 * Every control source must be completed before anything here fires or completes.
	 */
	private boolean controlReleased() {
		if (edgesTo != null)
			for (Edge e : edgesTo)
				if (!((Processor) e.getSource()).isCompleted())
					return false;
		return true;
	}

	private void fire() {
		if (!controlReleased())
			return;
		// A processor without input ports runs once, on an empty line, and only if it has control
		// predecessors. submitted sets started, which keeps it to that once.
		if (inputPorts.isEmpty()) {
			if (edgesTo != null && !started)
				invoke(new DataLine(new int[0], 0));
			return;
		}
		Operator op = getEffectiveStrategy();
		Map<InputPort, List<Data>> units = new HashMap<InputPort, List<Data>>();
		for (Map.Entry<InputPort, PortState> e : states.entrySet())
			units.put(e.getKey(), e.getValue().units);
		// combinations returns every line possible so far, old ones included; fired filters out
		// those already invoked.
		for (Operator.Combination c : op.combinations(units)) {
			String key = Arrays.toString(c.indices);
			if (fired.add(key)) {
				DataLine line = new DataLine(c.indices, 0);
				for (Map.Entry<InputPort, Data> d : c.data.entrySet())
					line.put(d.getKey(), d.getValue());
				invoke(line);
			}
		}
	}

	private void invoke(DataLine line) {
		Invoker invoker = workflow.isSimulation() ? Simulator.getInvoker(workflow) : getInvoker();
		// With no invoker, the line fails at once. pending is unchanged because nothing was
		// submitted.
		if (invoker == null) {
			String error = "no invoker for processor " + name;
			addFailure(error);
			workflow.notifyFailed(this, failures.size(), error);
			return;
		}
		invoker.invoke(this, line);
	}

	/** Called by the invoker when an invocation of this processor is submitted. */
	public synchronized void submitted(DataLine line) {
		started = true;
		pending++;
		// Kept for closeArrays.
		lines.add(line.getIndices());
	}

	/** Called by the invoker when an invocation is withdrawn without result. */
	public synchronized void withdrawn() {
		pending--;
		checkCompleted();
	}

	/**
	 * Called by the invoker when an invocation has run: its results are sent on.
	 */
	public synchronized void ran(DataLine line, HashMap<OutputPort, Data> produced) {
		nruns++;
		pending--;
		// A null entry in produced sends nothing on that port.
		if (produced != null)
			for (Map.Entry<OutputPort, Data> e : produced.entrySet())
				if (e.getValue() != null) {
					DataArray prod = production.get(e.getKey());
					if (prod != null)
						prod.add(e.getValue());
					// A line without indices sends at the top level.
					send(e.getKey(), e.getValue(), line == null ? new int[0] : line.getIndices());
				}
		checkCompleted();
	}

	/** Called by the invoker when an invocation has failed. */
	public synchronized void failed(String error) {
		addFailure(error);
		pending--;
		checkCompleted();
	}

	private void addFailure(String error) {
		if (failures == null)
			failures = new ArrayList<String>();
		failures.add(error);
	}

	/**
	 * Sends a datum produced at the given indices along the edges of the port, an array as its
	 * items followed by its end of array.
	 */
	protected void send(OutputPort port, Data d, int[] idx) {
		// For example, a two-item array produced at line [3] sends [3,0], then [3,1], then an end
		// of array at [3,2] with the array's depth. Null items are skipped but still count toward
		// the size.
		if (d.isArray()) {
			DataArray a = (DataArray) d;
			for (int i = 0; i < a.size(); i++)
				if (a.get(i) != null)
					send(port, a.get(i), Data.append(idx, i));
			push(port, new DataItem(Data.append(idx, a.size()), a.getDepth()));
		} else {
			DataItem item = (DataItem) d;
			// Items take the line's indices in place of those they came with.
			if (item.isVoid())
				push(port, new DataItem(idx));
			else
				push(port, new DataItem(item.getValue(), idx, item.getTags()));
		}
	}

	protected void push(OutputPort port, DataItem item) {
		for (Edge e : port.getEdges())
			workflow.pushEvent(this, (Processor) e.getDest(), e.getDestPort(), item);
	}

	private void checkCompleted() {
		// Runs after every event, and completes only once: when nothing is pending, control is
		// released, and every input port holds closed arrays (or, with no inputs, the single run
		// has started).
		if (completed || pending > 0 || !controlReleased())
			return;
		if (inputPorts.isEmpty() ? !started : !allPortsComplete())
			return;
		completed = true;
		// the arrays the invocations' indices form are closed by their ends of array
		for (Port p : outputPorts)
			closeArrays((OutputPort) p, new int[0]);
		if (edgesFrom != null)
			for (Edge e : edgesFrom)
				((Processor) e.getDest()).controlReady();
	}

	/**
	 * For example, lines [0], [1], [2] on a depth-0 port push an end at [3] of depth 1. Lines
	 * [0,0], [0,1], [1,0] push ends [0,2] and [1,1], both of depth 1, then [2] of depth 2. Sizes
	 * come from the highest index seen, so gaps still count.
	 */
	private void closeArrays(OutputPort port, int[] prefix) {
		int size = -1, depth = 0;
		for (int[] l : lines)
			if (l.length > prefix.length && Arrays.equals(Arrays.copyOf(l, prefix.length), prefix)) {
				size = Math.max(size, l[prefix.length] + 1);
				depth = Math.max(depth, l.length - prefix.length);
			}
		if (size < 0)
			return;
		for (int i = 0; i < size; i++)
			closeArrays(port, Data.append(prefix, i));
		push(port, new DataItem(Data.append(prefix, size), depth + port.getDepth()));
	}

	private boolean allPortsComplete() {
		for (Port p : inputPorts) {
			PortState st = states.get(p);
			// A port counts only when its whole received tree is closed by ends of arrays, or
			// holds a scalar.
			if (st == null || !st.root.isComplete())
				return false;
		}
		return true;
	}

	/**
	 * Writes the processor element: its ports, iteration strategy and the options of its kind.
	 */
	public void write(Writer writer) throws IOException {
		writer.write("    <processor name=\"" + escape(name) + "\"" + (time == 0 ? "" : " time=\"" + time + "\"")
				+ (data == 0 ? "" : " data=\"" + data + "\"") + ">\n");
		for (Port p : inputPorts)
			writePort(writer, "in", p.getName(), ((InputPort) p).getType(), ((InputPort) p).getDepth());
		for (Port p : outputPorts)
			writePort(writer, "out", p.getName(), ((OutputPort) p).getType(), ((OutputPort) p).getDepth());
		if (strategy != null) {
			writer.write("      <iterationstrategy>\n");
			strategy.write(writer, "        ");
			writer.write("      </iterationstrategy>\n");
		}
		writeOptions(writer);
		writer.write("    </processor>\n");
	}

	private static void writePort(Writer writer, String tag, String name, Class type, int depth)
			throws IOException {
		String t = Type.getString(type);
		writer.write("      <" + tag + " name=\"" + escape(name) + "\"" + (t == null ? "" : " type=\"" + t + "\"")
				+ " depth=\"" + depth + "\" />\n");
	}

	/** Writes the options of the processor's kind (none here). */
	void writeOptions(Writer writer) throws IOException {
	}

	/** Escapes a text for an XML attribute or element. */
	protected static String escape(String s) {
		if (s == null)
			return "";
		// & is replaced first, so the entities added after it are not escaped twice. Newlines
		// become character references so they survive inside attributes.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("\n", "&#10;").replace("\r", "&#13;");
	}

	/**
	 * The data a port has received, as a tree of their indices, and the units (items, or arrays of
	 * the port's depth) an invocation takes.
	 */
	private static class PortState {
		final int depth;
		final TreeNode root = new TreeNode();
		final List<Data> units = new ArrayList<Data>();
		/**
		 * Paths already emitted as units, so a completed array becomes a unit only once.
		 */
		final HashSet<String> done = new HashSet<String>();
		/**
		 * The index length of the first item, taken as that of every item.
		 */
		int itemLength = -1;

		PortState(int depth) {
			this.depth = depth;
		}

		void add(DataItem item) {
			int[] idx = item.getIndices();
			if (item.isEndOfArray()) {
				// A top-level end of array has no parent node to size, so it is ignored.
				if (idx.length == 0)
					return;
				// For example, an end at [2,4] sets the size of node [2] to 4.
				root.at(idx, idx.length - 1).size = idx[idx.length - 1];
			} else {
				root.at(idx, idx.length).item = item;
				if (itemLength < 0)
					itemLength = idx.length;
				// Depth-0 ports, and scalars on any port, take each item as its own unit.
				if (depth == 0 || idx.length == 0)
					units.add(item);
			}
			if (depth > 0 && itemLength > 0)
				collect(root, new int[0], Math.max(0, itemLength - depth));
		}

		private void collect(TreeNode n, int[] path, int level) {
			if (path.length == level) {
				String key = Arrays.toString(path);
				// Nodes holding an item are skipped, since a scalar is already a unit.
				if (n.item == null && n.isComplete() && done.add(key))
					units.add(n.toData(path, depth));
				return;
			}
			for (Map.Entry<Integer, TreeNode> e : n.children.entrySet())
				collect(e.getValue(), Data.append(path, e.getKey()), level);
		}
	}

	private static class TreeNode {
		DataItem item = null;
		int size = -1;
		TreeMap<Integer, TreeNode> children = new TreeMap<Integer, TreeNode>();

		TreeNode at(int[] idx, int len) {
			TreeNode n = this;
			for (int i = 0; i < len; i++) {
				TreeNode c = n.children.get(idx[i]);
				if (c == null)
					n.children.put(idx[i], c = new TreeNode());
				n = c;
			}
			return n;
		}

		/**
		 * A node is complete if it holds an item, or if its size is known and children 0 to size-1
		 * are all complete. Children beyond the size are ignored.
		 */
		boolean isComplete() {
			if (item != null)
				return true;
			if (size < 0)
				return false;
			for (int i = 0; i < size; i++) {
				TreeNode c = children.get(i);
				if (c == null || !c.isComplete())
					return false;
			}
			return true;
		}

		Data toData(int[] path, int depth) {
			if (item != null)
				return item;
			DataArray a = new DataArray(null, path, depth);
			for (int i = 0; i < size; i++)
				a.add(children.get(i).toData(Data.append(path, i), depth - 1));
			return a;
		}
	}
}
