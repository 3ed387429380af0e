/*
 * A workflow processor bound to one operation of a web service, identified by a WSDL URI and an
 * operation name. Those two fields drive duplicate, the saved XML option line and the HTML
 * tooltip, and execution goes through the WebServiceInvoker kept for the processor's workflow. It
 * draws with its own green idle and active colours.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.WebServiceInvoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;
import fr.callalin.i3s.moteur2.gui.WebServiceEditor;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Vector;

public class WebService extends fr.callalin.i3s.moteur2.processor.Processor {
	private URI wsdl;
	private String operation;
	public Processor duplicate() {
		// After copyFrom copies the common processor state, the WSDL and operation are set on the
		// copy as fresh objects; both must be non-null here because toString and the String
		// constructor are called on them.
		WebService p = new WebService();
		p.copyFrom(this);
		try {
			p.setWSDL(new URI(wsdl.toString()));
		} catch (URISyntaxException e) {			
		}
		p.setOperation(new String(operation));
		return p;
	}
	protected WebService() {}
	public WebService(Processor p) {
		super(p);
	}
	public WebService(Workflow wf, String procname) {
		super(wf, procname);
	}
	public WebService(fr.callalin.i3s.moteur2.execution.Workflow wf, String procname, 
			Vector<Port> indegrees, Vector<Port> outdegrees) {
		super(wf, procname, indegrees, outdegrees);
	}
	public URI getWSDL() {
		return wsdl;
	}
	public void setWSDL(URI value) {
		wsdl = value;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String value) {
		operation = value;
	}
	public Invoker getInvoker() {
		// Shared per workflow: WebServiceInvoker is asked for the invoker belonging to this
		// processor's workflow.
		return WebServiceInvoker.getInvoker(workflow);
	}
	void writeOptions(Writer dest) throws IOException {
		// Written as one XML element whose wsdl and operation attributes let the processor be
		// restored later.
		dest.write("      <webservice wsdl=\"" + wsdl.toString() + "\" operation=\"" + operation + "\" />\n");		
	}
	// alternate color: green
	public static final Color dcolor = new Color(120, 220, 150);
	/**
	 * Overrides the default idle colour so web service nodes show in green.
	 */
	public Color getColor() { return dcolor; }
	// alternate color for active state
	public static final Color acolor = new Color(80, 255, 120);
	public Color getActiveColor() { return acolor; }
	public String getProcessorTip() {
		// HTML fragment shown as the node tooltip, listing the WSDL as the endpoint and then the
		// operation.
		return "<b>Web Service</b><br>" +
			   "<font color=#0000A0>endpoint</font>: " + wsdl.toString() + "<br>" +
		       "<font color=#0000A0>operation</font>: " + operation + "<br>";
	}
	public ProcessorPanel getPanel(NodeEditor parent) {
		return new WebServiceEditor(this, parent);
	}
}
