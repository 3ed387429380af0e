/*
 * A graph edge whose two ends are workflow processors, optionally naming the source output port
 * and destination input port. The getters cast the inherited fields back to Processor, and the
 * setters keep that cast valid.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.graph.Edge;

public class WorkflowEdge extends Edge {
	public WorkflowEdge(Processor wp, String wfoutport, Processor wp2, String wfinport) {
		super(wp, wfoutport, wp2, wfinport);
	}
	public WorkflowEdge(Processor wp, Processor wp2) {
		super(wp, wp2);
	}
	public Processor getSource() {
		return (Processor) source;
	}
	public Processor getDest() {
		return (Processor) dest;
	}
	public void setSource(Processor p) {
		source = p;
	}
	public void setDest(Processor p) {
		dest = p;
	}
}
