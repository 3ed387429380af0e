package fr.callalin.i3s.moteur2.processor;

import java.util.Vector;

/**
 * An output port of a loop processor; its inner edges lead back into the loop.
 */
public class LoopOutputPort extends OutputPort {
	private Vector<WorkflowEdge> innerEdges = new Vector<WorkflowEdge>();

	public LoopOutputPort(String name, Processor processor, int depth, Class type) {
		super(name, processor, depth, type);
	}

	/**
	 * Adding an equal edge again keeps a single entry.
	 */
	public void addInnerEdge(WorkflowEdge edge) {
		if (!innerEdges.contains(edge))
			innerEdges.add(edge);
	}

	public Vector<WorkflowEdge> getInnerEdges() {
		return innerEdges;
	}
}
