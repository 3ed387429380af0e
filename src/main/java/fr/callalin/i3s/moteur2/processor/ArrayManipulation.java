package fr.callalin.i3s.moteur2.processor;

import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.exceptions.BeanshellException;
import fr.callalin.i3s.moteur2.exceptions.MoteurException;
import fr.callalin.i3s.moteur2.execution.ArrayManipulationInvoker;
import fr.callalin.i3s.moteur2.execution.BeanshellInterpreter;
import fr.callalin.i3s.moteur2.execution.Invoker;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Vector;

/**
 * A Beanshell script on whole arrays: an input port of depth 1 or more gets its array as a list,
 * and an output port of depth 1 or more takes a list.
 */
public class ArrayManipulation extends Beanshell {

	protected ArrayManipulation() {
	}

	public ArrayManipulation(Workflow wf, String name, Vector<Port> in, Vector<Port> out) {
		super(wf, name, in, out);
	}

	/**
	 * copyFrom does not take the script, and Beanshell's field is private, so the script is copied
	 * through setCode.
	 */
	public Processor duplicate() {
		ArrayManipulation p = new ArrayManipulation();
		p.copyFrom(this);
		p.setCode(getCode());
		return p;
	}

	public Invoker getInvoker() {
		return ArrayManipulationInvoker.getInvoker(workflow);
	}

	/**
	 * Runs the script on the line and puts the results in produced. A void line holds nothing to
	 * manipulate: nothing is run and the result is false.
	 */
	public boolean process(BeanshellInterpreter bs, DataLine line, HashMap<OutputPort, Data> produced)
			throws MoteurException {
		if (line.isVoid())
			return false;
		// The order matters: inputs are set, then the script runs, then unsset fills produced from
		// the script's variables. A non-null return is an error message.
		bs.set(this, line);
		bs.invoke(this, getCode());
		String error = bs.unsset(this, produced);
		if (error != null)
			throw new BeanshellException("Array manipulation failure: processor " + name + ": " + error);
		return true;
	}

	/**
	 * Replaces Beanshell's element. The element name is what tells the two kinds apart in a saved
	 * workflow.
	 */
	void writeOptions(Writer dest) throws IOException {
		dest.write("      <arraymanipulation>" + escape(getCode()) + "</arraymanipulation>\n");
	}
}
