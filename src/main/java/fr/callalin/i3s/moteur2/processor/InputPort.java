package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.graph.Port;

import java.util.ArrayList;
import java.util.Vector;

/**
 * An input port: its depth is the number of array levels an invocation takes at once on it.
 */
public class InputPort extends Port {
	private int depth;
	private Class type;
	/**
	 * Replaced by a new array on each run through reset().
	 */
	private DataArray received = new DataArray(null, null, 1);

	public InputPort(String name, Processor processor, int depth, Class type) {
		super(name, processor);
		this.depth = depth;
		this.type = type;
	}

	public int getDepth() {
		return depth;
	}

	public Class getType() {
		return type;
	}

	/** The rank of this port among the input ports of its processor. */
	public int getPosition() {
		// A port without a node ranks 0. A port no longer among its processor's ports gives -1.
		return node == null ? 0 : new ArrayList<Port>(((Processor) node).getInputPorts()).indexOf(this);
	}

	/** The items received in this execution, in their order of arrival. */
	public DataArray getInputsReceived() {
		return received;
	}

	/**
	 * Items are kept in the order of the calls to this method.
	 */
	void receive(DataItem item) {
		received.add(item);
	}

	void reset() {
		received = new DataArray(null, null, 1);
	}

	/** The data edges ending at this port (never null). */
	public Vector<WorkflowEdge> getWorkflowEdges() {
		Vector<WorkflowEdge> res = new Vector<WorkflowEdge>();
		// Every edge ending here must be a WorkflowEdge; any other kind makes the cast fail.
		for (Edge e : edges)
			res.add((WorkflowEdge) e);
		return res;
	}
}
