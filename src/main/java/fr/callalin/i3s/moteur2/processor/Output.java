package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;
import fr.callalin.i3s.moteur2.log.Log;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * A workflow output (a leaf of the graph): it keeps the items received on its single input port,
 * named "in", by their indices.
 */
public class Output extends Processor {
	private Class type;
	/** Received values and void items, by indices; ends of arrays give the array sizes. */
	private TreeMap<String, DataItem> values = new TreeMap<String, DataItem>();
	/**
	 * Ends of arrays are kept apart from values. The last index of an end is the size of the array
	 * it closes.
	 */
	private ArrayList<DataItem> ends = new ArrayList<DataItem>();
	/**
	 * Counts the non-end items received, including repeats of an index. It is passed to notifyRan
	 * as the run count.
	 */
	private int received = 0;

	protected Output() {
	}

	public Output(Workflow wf, String name, Class type) {
		super(wf, name);
		this.type = type;
		addInputPort(new InputPort("in", this, 0, type));
	}

	public Processor duplicate() {
		Output p = new Output();
		p.copyFrom(this);
		p.type = type;
		return p;
	}

	public Class getType() {
		return type;
	}

	public boolean isOutput() {
		return true;
	}

	public Invoker getInvoker() {
		return null;
	}

	public ProcessorPanel getPanel(NodeEditor parent) {
		return null;
	}

	/**
	 * Clears what the previous run received, after the processor-level reset.
	 */
	public synchronized void init() {
		super.init();
		values = new TreeMap<String, DataItem>();
		ends = new ArrayList<DataItem>();
		received = 0;
	}

	/**
	 * Keeps the item; the output is completed when every array its ends of arrays announce is
	 * full (or a scalar came).
	 */
	public synchronized void receive(Processor source, String port, DataItem item) {
		InputPort in = (InputPort) getInputPort(port);
		if (in == null)
			return;
		// The workflow hears of each item before it is stored, including the item that completes
		// the output.
		workflow.notifyReceived(this, port, item);
		if (item.isEndOfArray())
			ends.add(item);
		else {
			values.put(key(item.getIndices()), item);
			received++;
		}
		// The completed flag keeps notifyRan to one call per run, even if more items arrive.
		if (!isCompleted() && isFull()) {
			setCompletedFlag(true);
			workflow.notifyRan(this, received, null, null);
		}
	}

	/**
	 * True when a scalar came, or the top array is complete: each array announced by an end of
	 * array has all its items (depth 1) or all its sub-arrays complete.
	 */
	private boolean isFull() {
		// An item with no indices is a scalar output and completes it at once.
		return values.containsKey(key(new int[0])) || isComplete(new int[0]);
	}

	/**
	 * Finds the end of array directly under prefix; if there are several, the last to arrive wins.
	 * For example, with prefix [], an end at [3] announces a top-level array of 3.
	 */
	private boolean isComplete(int[] prefix) {
		DataItem end = null;
		for (DataItem e : ends) {
			int[] idx = e.getIndices();
			if (idx.length == prefix.length + 1 && Arrays.equals(Arrays.copyOf(idx, prefix.length), prefix))
				end = e;
		}
		if (end == null)
			return false;
		// The end's last index is the array's size.
		int size = end.getIndices()[prefix.length];
		for (int i = 0; i < size; i++) {
			int[] idx = Data.append(prefix, i);
			// A depth-1 array needs an item at each prefix+i; a deeper array needs each sub-array
			// complete in turn.
			if (end.getMaxDepth() <= 1 ? !values.containsKey(key(idx)) : !isComplete(idx))
				return false;
		}
		return true;
	}

	/** Sort key of indices: fixed-width numbers keep the index order. */
	private static String key(int[] idx) {
		// For example, [2, 10] gives "0000000002.0000000010.", which sorts after [2, 9]. The plain
		// key "2.10." would sort before "2.9.".
		StringBuilder s = new StringBuilder();
		for (int i : idx)
			s.append(String.format("%010d.", i));
		return s.toString();
	}

	public synchronized void printOutputs(Log log) {
		log.print("Output \"" + name + "\":");
		for (DataItem item : values.values())
			log.print("  " + Arrays.toString(item.getIndices()) + " " + item);
	}

	/** This output's element of the outputs document. */
	public synchronized String getOutputString() {
		StringBuilder s = new StringBuilder();
		String t = Type.getString(type);
		s.append("  <output name=\"" + escape(name) + "\"" + (t == null ? "" : " type=\"" + t + "\"") + ">\n");
		for (DataItem item : values.values()) {
			// Indices are written as numbers separated by spaces: [1, 2] gives "1 2", and [] gives
			// "".
			String idx = Arrays.toString(item.getIndices()).replaceAll("[\\[\\],]", "").trim();
			if (item.isVoid())
				s.append("    <item index=\"" + idx + "\" void=\"true\" />\n");
			else
				s.append("    <item index=\"" + idx + "\">" + escape(String.valueOf(item.getValue())) + "</item>\n");
		}
		s.append("  </output>\n");
		return s.toString();
	}

	public void write(Writer writer) throws IOException {
		String t = Type.getString(type);
		writer.write("    <sink name=\"" + escape(name) + "\"" + (t == null ? "" : " type=\"" + t + "\"")
				+ " />\n");
	}
}
