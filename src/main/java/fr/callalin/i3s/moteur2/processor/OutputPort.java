package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.graph.Edge;
import fr.callalin.i3s.moteur2.graph.Port;

import java.util.Vector;

/**
 * An output port: its depth is the number of array levels of each datum it produces.
 */
public class OutputPort extends Port {
	private int depth;
	private Class type;

	public OutputPort(String name, Processor processor, int depth, Class type) {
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

	/** The data edges leaving this port, or null when there is none. */
	public Vector<WorkflowEdge> getWorkflowEdges() {
		// Returns null, not an empty vector, when there is no edge, unlike InputPort. Callers must
		// check.
		if (edges.isEmpty())
			return null;
		Vector<WorkflowEdge> res = new Vector<WorkflowEdge>();
		for (Edge e : edges)
			res.add((WorkflowEdge) e);
		return res;
	}
}
