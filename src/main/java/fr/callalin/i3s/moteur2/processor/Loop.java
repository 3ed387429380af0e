package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;

import java.util.Vector;

/**
 * A processor whose outputs (LoopOutputPorts) lead back to itself through the loop body;
 * Workflow.validateStructure finds the body's inner edges and predecessors.
 */
public abstract class Loop extends Processor {
	private Vector<Processor> innerPredecessors = new Vector<Processor>();

	protected Loop() {
	}

	public Loop(Workflow wf, String name, Vector<Port> in, Vector<Port> out) {
		super(wf, name, in, out);
	}

	/**
	 * Duplicates are ignored, so finding the same predecessor twice leaves one entry.
	 */
	public void addInnerPredecessor(Processor p) {
		if (!innerPredecessors.contains(p))
			innerPredecessors.add(p);
	}

	/**
	 * Returns the vector itself, not a copy.
	 */
	public Vector<Processor> getInnerPredecessors() {
		return innerPredecessors;
	}
}
