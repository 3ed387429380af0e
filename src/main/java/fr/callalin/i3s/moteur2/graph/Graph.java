package fr.callalin.i3s.moteur2.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * A directed graph: its roots (inputs), leaves (outputs), inner nodes and edges.
 */
public class Graph {
	private Vector<Node> roots = new Vector<Node>();
	private Vector<Node> leaves = new Vector<Node>();
	private Vector<Node> nodes = new Vector<Node>();
	private Vector<Edge> edges = new Vector<Edge>();

	public Graph() {
	}

	public void addRoot(Node node) {
		roots.add(node);
	}

	public void addLeaf(Node node) {
		leaves.add(node);
	}

	public void addNode(Node node) {
		nodes.add(node);
	}

	/**
	 * Removes the node and every edge that starts or ends at it.
	 */
	public void removeNode(Node node) {
		roots.remove(node);
		leaves.remove(node);
		nodes.remove(node);
		// Edges are removed through the iterator so the vector can change during the walk. Each
		// edge is also detached from both ends, so no port or control list keeps it.
		Iterator<Edge> it = edges.iterator();
		while (it.hasNext()) {
			Edge e = it.next();
			if (e.getSource() == node || e.getDest() == node) {
				it.remove();
				e.getSource().detach(e);
				e.getDest().detach(e);
			}
		}
	}

	/**
	 * Adds the edge and records it at its ports (data edge) or its nodes (control edge).
	 */
	public void addEdge(Edge edge) {
		// attach looks ports up by name, so the nodes' ports must be set before the edge is added.
		// An edge naming an unknown port stays in the graph but is recorded at no port.
		edges.add(edge);
		edge.getSource().attach(edge, true);
		edge.getDest().attach(edge, false);
	}

	public void removeEdge(Edge edge) {
		// Only an edge the graph held is detached, so removing the same edge twice does nothing.
		if (edges.remove(edge)) {
			edge.getSource().detach(edge);
			edge.getDest().detach(edge);
		}
	}

	/**
	 * The node of that name among roots, leaves and inner nodes, or null.
	 */
	public Node getNode(String name) {
		// Roots are searched first, so when names repeat, a root wins over inner nodes and leaves.
		for (Node n : getAllNodes())
			if (n.getName() != null && n.getName().equals(name))
				return n;
		return null;
	}

	public Vector<Node> getRoots() {
		return roots;
	}

	public Vector<Node> getLeaves() {
		return leaves;
	}

	public Vector<Node> getNodes() {
		return nodes;
	}

	public Vector<Edge> getEdges() {
		return edges;
	}

	/**
	 * Roots, inner nodes and leaves, in that order.
	 */
	public Collection<Node> getAllNodes() {
		// A fresh list on each call, so changing it leaves the graph as is. The getters above
		// return the live vectors.
		ArrayList<Node> all = new ArrayList<Node>(roots);
		all.addAll(nodes);
		all.addAll(leaves);
		return all;
	}

	public Iterator<Node> getAllNodesIterator() {
		return getAllNodes().iterator();
	}

	public boolean isEmpty() {
		return roots.isEmpty() && leaves.isEmpty() && nodes.isEmpty();
	}
}
