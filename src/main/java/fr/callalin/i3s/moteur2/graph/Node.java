package fr.callalin.i3s.moteur2.graph;

import java.util.Vector;

/**
 * A named node of a graph, with its input and output ports and the control edges that start or
 * end at it.
 */
public abstract class Node {
	protected String name;
	protected Vector<Port> inputPorts = new Vector<Port>();
	protected Vector<Port> outputPorts = new Vector<Port>();
	/**
	 * Null until the first control edge is attached, and null again once the last one is detached.
	 * Callers must test for null.
	 */
	protected Vector<Edge> edgesFrom = null;
	protected Vector<Edge> edgesTo = null;

	public String getName() {
		return name;
	}

	public boolean isBoring() {
		return false;
	}

	/**
	 * The first port with that name, or null when there is none.
	 */
	private static Port find(Vector<Port> ports, String name) {
		for (Port p : ports)
			if (p.getName().equals(name))
				return p;
		return null;
	}

	public Port getInputPort(String name) {
		return find(inputPorts, name);
	}

	public Port getOutputPort(String name) {
		return find(outputPorts, name);
	}

	/**
	 * Replaces the input ports with the given ones, which then belong to this node.
	 */
	public void setInputPorts(Vector<Port> ports) {
		// A new vector, so later changes to the caller's vector don't reach this node. Edges
		// recorded at the old ports are not moved to the new ones.
		inputPorts = new Vector<Port>();
		for (Port p : ports) {
			p.setNode(this);
			inputPorts.add(p);
		}
	}

	/**
	 * Replaces the output ports with the given ones, which then belong to this node.
	 */
	public void setOutputPorts(Vector<Port> ports) {
		outputPorts = new Vector<Port>();
		for (Port p : ports) {
			p.setNode(this);
			outputPorts.add(p);
		}
	}

	/**
	 * Control edges leaving this node, or null when there is none.
	 */
	public Vector<Edge> getEdgesFrom() {
		return edgesFrom;
	}

	/**
	 * Control edges reaching this node, or null when there is none.
	 */
	public Vector<Edge> getEdgesTo() {
		return edgesTo;
	}

	void attach(Edge e, boolean from) {
		if (e.isControl()) {
			if (from) {
				if (edgesFrom == null)
					edgesFrom = new Vector<Edge>();
				edgesFrom.add(e);
			} else {
				if (edgesTo == null)
					edgesTo = new Vector<Edge>();
				edgesTo.add(e);
			}
		} else {
			// A data edge is recorded at the port named on this node's side. When no such port
			// exists, it is not recorded here.
			Port p = from ? getOutputPort(e.getSourcePort()) : getInputPort(e.getDestPort());
			if (p != null)
				p.getEdges().add(e);
		}
	}

	void detach(Edge e) {
		if (e.isControl()) {
			if (edgesFrom != null && edgesFrom.remove(e) && edgesFrom.isEmpty())
				edgesFrom = null;
			if (edgesTo != null && edgesTo.remove(e) && edgesTo.isEmpty())
				edgesTo = null;
		} else {
			// The edge is removed from every port rather than the named one, so no lookup is
			// needed.
			for (Port p : outputPorts)
				p.getEdges().remove(e);
			for (Port p : inputPorts)
				p.getEdges().remove(e);
		}
	}
}
