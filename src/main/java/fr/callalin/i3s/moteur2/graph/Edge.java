package fr.callalin.i3s.moteur2.graph;

/**
 * An edge between two nodes: a data edge from an output port to an input port, or a control
 * edge (no ports) that makes the destination wait for the source to complete.
 */
public class Edge {
	protected Node source;
	protected Node dest;
	protected String sourcePort;
	protected String destPort;

	public Edge(Node source, String sourcePort, Node dest, String destPort) {
		this.source = source;
		this.sourcePort = sourcePort;
		this.dest = dest;
		this.destPort = destPort;
	}

	/**
	 * A control edge has both ports null, which is exactly what isControl tests.
	 */
	public Edge(Node source, Node dest) {
		this(source, null, dest, null);
	}

	public Node getSource() {
		return source;
	}

	public Node getDest() {
		return dest;
	}

	public String getSourcePort() {
		return sourcePort;
	}

	public String getDestPort() {
		return destPort;
	}

	/**
	 * An edge with only one null port still counts as a data edge. Both ports must be null for a
	 * control edge.
	 */
	public boolean isControl() {
		return sourcePort == null && destPort == null;
	}

	/**
	 * An edge from or to a boring node is left out of drawings.
	 */
	public boolean isBoring() {
		return source.isBoring() || dest.isBoring();
	}
}
