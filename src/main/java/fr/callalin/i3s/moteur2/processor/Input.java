package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;

import java.io.IOException;
import java.io.Writer;

/**
 * A workflow input (a root of the graph): it sends the data pushed to it on its single output
 * port, named "out".
 */
public class Input extends Processor {
	protected Class type;

	protected Input() {
	}

	public Input(Workflow wf, String name, Class type) {
		super(wf, name);
		this.type = type;
		// The single output port has depth 0, so each pushed item is sent on its own.
		addOutputPort(new OutputPort("out", this, 0, type));
	}

	public Processor duplicate() {
		Input p = new Input();
		p.copyFrom(this);
		p.type = type;
		return p;
	}

	public Class getType() {
		return type;
	}

	public OutputPort getOutputPort() {
		// The first output port, which the constructor makes the only one.
		return (OutputPort) getOutputPorts().iterator().next();
	}

	public boolean isInput() {
		return true;
	}

	/** Inputs are not invoked: their data are pushed to them. */
	public Invoker getInvoker() {
		return null;
	}

	public ProcessorPanel getPanel(NodeEditor parent) {
		return null;
	}

	/** Sends the item along the edges of the output port. */
	public void pushValue(DataItem item) {
		// getProduction copies the map but shares its DataArrays, so adding to one records the
		// item. Before init the map is empty, and the item is only sent.
		DataArray prod = getProduction().get(getOutputPort());
		if (prod != null)
			prod.add(item);
		push(getOutputPort(), item);
	}

	public void setCompleted(boolean completed) {
		// Nothing is invoked on an input, so completion is set from outside.
		setCompletedFlag(completed);
	}

	public void write(Writer writer) throws IOException {
		String t = Type.getString(type);
		writer.write("    <source name=\"" + escape(name) + "\"" + (t == null ? "" : " type=\"" + t + "\"")
				+ " />\n");
	}
}
