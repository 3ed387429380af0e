package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.execution.BeanshellInvoker;
import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.gui.NodeEditor;
import fr.callalin.i3s.moteur2.gui.ProcessorPanel;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * A processor running a Beanshell script: input ports are script variables, and output ports
 * take the values of the variables of their names after the run.
 */
public class Beanshell extends Processor {
	/**
	 * Empty until setCode is called; it is then written as an empty beanshell element.
	 */
	private String code = "";

	protected Beanshell() {
	}


	public Beanshell(Workflow wf, String name, Vector<Port> in, Vector<Port> out) {
		super(wf, name, in, out);
	}

	/**
	 * copyFrom takes the ports and strategy but not the script, so the script is copied here.
	 */
	public Processor duplicate() {
		Beanshell p = new Beanshell();
		p.copyFrom(this);
		p.code = code;
		return p;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Invoker getInvoker() {
		return BeanshellInvoker.getInvoker(workflow);
	}

	/**
	 * This kind has no editor panel, so callers get null.
	 */
	public ProcessorPanel getPanel(NodeEditor parent) {
		return null;
	}

	void writeOptions(Writer dest) throws IOException {
		dest.write("      <beanshell>" + escape(code) + "</beanshell>\n");
	}
}
