/*
 * Represents a workflow input whose data is a fixed value, with a flag choosing between a single
 * scalar and a list. Its port type is the value's class, or String when the value is null. write
 * emits it as a constant element with type, value and cardinality.
 */
package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.execution.Workflow;

import java.io.IOException;
import java.io.Writer;

/**
 * An input with a fixed value: a scalar, or a list of that one value.
 */
public class Constant extends Input {
	private Object value;
	private boolean scalar;

	protected Constant() {
	}

	public Constant(Workflow wf, String name, Object value, boolean scalar) {
		super(wf, name, value == null ? String.class : value.getClass());
		this.value = value;
		this.scalar = scalar;
	}

	public Processor duplicate() {
		Constant p = new Constant();
		p.copyFrom(this);
		// type is copied here because copyFrom takes only the Processor fields.
		p.type = type;
		p.value = value;
		p.scalar = scalar;
		return p;
	}

	public Object getValue() {
		return value;
	}

	public boolean isScalar() {
		return scalar;
	}

	public boolean isConstant() {
		return true;
	}

	public void write(Writer writer) throws IOException {
		String t = Type.getString(type);
		writer.write("    <constant name=\"" + escape(name) + "\"" + (t == null ? "" : " type=\"" + t + "\"")
				+ " value=\"" + escape(String.valueOf(value)) + "\" cardinality=\""
				+ (scalar ? "scalar" : "list") + "\" />\n");
	}
}
