/*
 * Models a DIET service as a workflow processor by holding the service path and three parameter
 * indices beside the base processor state. duplicate builds a blank instance, copies the base
 * state, then sets these four fields. getInvoker hands execution to the SeDInvoker tied to the
 * owning workflow, and writeOptions serialises the fields as one sed element.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.SeDInvoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A DIET service: its path and the last parameter index of its IN, INOUT and OUT parameters.
 */
public class SeD extends Processor {
	private String path;
	/**
	 * Each index stays -1 until setService assigns it.
	 */
	private int in = -1;
	private int inout = -1;
	private int out = -1;

	protected SeD() {
	}

	public SeD(Workflow wf, String name, Vector<Port> in, Vector<Port> out) {
		super(wf, name, in, out);
	}

	public Processor duplicate() {
		SeD p = new SeD();
		p.copyFrom(this);
		// The service fields are read straight from this instance's private fields.
		p.setService(path, in, inout, out);
		return p;
	}

	public void setService(String path, int in, int inout, int out) {
		this.path = path;
		this.in = in;
		this.inout = inout;
		this.out = out;
	}

	public String getPath() {
		return path;
	}

	public int getIn() {
		return in;
	}

	public int getInout() {
		return inout;
	}

	public int getOut() {
		return out;
	}

	public Invoker getInvoker() {
		return SeDInvoker.getInvoker(workflow);
	}

	public ProcessorPanel getPanel(NodeEditor parent) {
		// This processor offers no editing panel, so callers receive null.
		return null;
	}

	void writeOptions(Writer dest) throws IOException {
		// Only the path goes through escape, because the three indices are ints whose decimal text
		// holds no XML special characters.
		dest.write("      <sed path=\"" + escape(path) + "\" in=\"" + in + "\" inout=\"" + inout + "\" out=\"" + out
				+ "\" />\n");
	}
}
