package fr.callalin.i3s.moteur2.graph;

import java.util.Vector;

/**
 * A named port of a node, with the data edges that start or end at it.
 */
public class Port {
	protected String name;
	protected Node node;
	/**
	 * The live vector of data edges at this port. Node.attach adds to it and Node.detach removes
	 * from it.
	 */
	protected Vector<Edge> edges = new Vector<Edge>();

	public Port(String name, Node node) {
		this.name = name;
		this.node = node;
	}

	public String getName() {
		return name;
	}

	public Node getNode() {
		return node;
	}

	/**
	 * Node.setInputPorts and setOutputPorts call this so the port points at the node that now
	 * holds it.
	 */
	public void setNode(Node node) {
		this.node = node;
	}

	public Vector<Edge> getEdges() {
		return edges;
	}
}
