/*
 * A Gasw processor that differs only in how it is written: its gasw element carries
 * version="extension" beside the descriptor.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A Gasw processor of the "extension" GASW version (see ServerPreferences.getGaswVersion).
 */
public class GaswExtension extends Gasw {

	protected GaswExtension() {
	}

	public GaswExtension(Workflow wf, String name, Vector<Port> in, Vector<Port> out) {
		super(wf, name, in, out);
	}

	public Processor duplicate() {
		GaswExtension p = new GaswExtension();
		p.copyFrom(this);
		// The descriptor field is private to Gasw, so it is copied through its accessors.
		p.setDescriptor(getDescriptor());
		return p;
	}

	void writeOptions(Writer dest) throws IOException {
		dest.write("      <gasw descriptor=\"" + escape(getDescriptor() == null ? "" : getDescriptor().toString())
				+ "\" version=\"extension\" />\n");
	}
}
