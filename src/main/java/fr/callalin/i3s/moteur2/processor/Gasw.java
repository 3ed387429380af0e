/*
 * Represents a processor that holds the URI of an application descriptor, runs through the
 * workflow's GASW invoker and is edited in a GaswEditor panel. duplicate copies the ports and
 * strategy through copyFrom, then the descriptor; writeOptions writes the descriptor as a gasw
 * element.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.execution.GaswInvoker;
import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.gui.GaswEditor;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;

import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.util.Vector;

/**
 * A processor running an application described by a (jigsaw) descriptor.
 */
public class Gasw extends Processor {
	/**
	 * Stays null until setDescriptor is called.
	 */
	private URI descriptor = null;

	protected Gasw() {
	}

	public Gasw(Workflow wf, String name, Vector<Port> in, Vector<Port> out) {
		super(wf, name, in, out);
	}

	public Processor duplicate() {
		Gasw p = new Gasw();
		p.copyFrom(this);
		p.descriptor = descriptor;
		return p;
	}

	public URI getDescriptor() {
		return descriptor;
	}

	public void setDescriptor(URI descriptor) {
		this.descriptor = descriptor;
	}

	public Invoker getInvoker() {
		return GaswInvoker.getInvoker(workflow);
	}

	public ProcessorPanel getPanel(NodeEditor parent) {
		return new GaswEditor(this, parent);
	}

	void writeOptions(Writer dest) throws IOException {
		// A null descriptor is written as an empty attribute.
		dest.write("      <gasw descriptor=\"" + escape(descriptor == null ? "" : descriptor.toString()) + "\" />\n");
	}
}
