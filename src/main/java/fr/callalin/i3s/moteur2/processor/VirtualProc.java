/*
 * A workflow processor described by a descriptor URI rather than a WSDL. parseDescriptor rebuilds
 * every input and output port from the names that Task extracts from that descriptor. The invoker,
 * editor panel, tooltip and saved XML option line all read the same descriptor field. The
 * descriptor has to be set before parseDescriptor, duplicate or writeOptions run, since each of
 * them reads it.
 */
package fr.callalin.i3s.moteur2.processor;

import engine.Task;

import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.VirtualProcInvoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;
import fr.callalin.i3s.moteur2.gui.VirtualProcEditor;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Vector;

public class VirtualProc extends Processor {
	/**
	 * Stays null until setDescriptor is called; a null value is written as "null" by writeOptions
	 * and the tooltip.
	 */
	private URI descriptor = null;
	public Processor duplicate() {
		VirtualProc p = new VirtualProc();
		p.copyFrom(this);
		try {
			// Rebuilds the URI from its string so the copy holds its own URI object; copyFrom has
			// already copied the shared processor state.
			p.descriptor = new URI(descriptor.toString());
		} catch (URISyntaxException e) {			
		}
		return p;
	}
	protected VirtualProc() {}
	public VirtualProc(Processor p) {
		super(p);
	}
	public VirtualProc(Workflow wf, String procname) {
		super(wf, procname);
	}
	public VirtualProc(Workflow wf, String procname, 
			Vector<Port> indegrees, Vector<Port> outdegrees) {
		super(wf, procname, indegrees, outdegrees);
	}
	public Invoker getInvoker() {
		// The invoker is obtained from VirtualProcInvoker for this processor's workflow, not
		// created per processor.
		return VirtualProcInvoker.getInvoker(workflow);
	}
	public URI getDescriptor() {
		return descriptor;
	}
	public void setDescriptor(URI value) {
		descriptor = value;
	}
	void writeOptions(Writer dest) throws IOException {
		// One XML element line is written inside the processor's saved description, with the
		// descriptor as an attribute.
		dest.write("      <vproc descriptor=\"" + descriptor + "\" />\n");		
	}
	// alternate color for active state
	public static final Color acolor = new Color(220, 150, 255);
	public Color getActiveColor() { return acolor; }
	public String getProcessorTip() {
		return "<b>virtual service</b><br>" +
			   "<font color=#0000A0>descriptor</font>: " + descriptor + "<br>";
	}
	public ProcessorPanel getPanel(NodeEditor parent) {
		return new VirtualProcEditor(this);
	}
	/**
	 * Ports are rebuilt from scratch, so links to port names that the descriptor no longer lists
	 * are not kept.
	 */
	public void parseDescriptor() {
		// clear old input/output ports
		Iterator<Port> it = getInputPorts().iterator();
		while (it.hasNext()) {
			removeInputPort(it.next().getName());
		}
		it = getOutputPorts().iterator();
		while (it.hasNext()) {
			removeOutputPort(it.next().getName());
		}
		// read the input and output names from the descriptor
		String[] vprocInputs = Task.parseInputs(getDescriptor().toString());
		for (int i = 0; i < vprocInputs.length; i++) 
			addInputPort(new InputPort(vprocInputs[i], this, 1, String.class));
		String[] vprocOutputs = Task.parseOutputs(getDescriptor().toString());
		for (int i = 0; i < vprocOutputs.length; i++) 
			addOutputPort(new OutputPort(vprocOutputs[i], this, 1, String.class));
	}
}
