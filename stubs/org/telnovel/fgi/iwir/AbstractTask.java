/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: a named task
 * with its input and output ports.
 */
package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractTask {

	private final String name;
	final List<InputPort> inputPorts = new ArrayList<InputPort>();
	final List<OutputPort> outputPorts = new ArrayList<OutputPort>();

	protected AbstractTask(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public InputPort addInputPort(InputPort port) {
		port.task = this;
		inputPorts.add(port);
		return port;
	}

	public OutputPort addOutputPort(OutputPort port) {
		port.task = this;
		outputPorts.add(port);
		return port;
	}

	/** Ports that can hand data into the task from outside. */
	List<InputPort> receivingPorts() {
		return inputPorts;
	}

	void check() throws NotWellFormedException {
		if (name == null || name.isEmpty())
			throw new NotWellFormedException("a task has no name");
		Set<String> names = new HashSet<String>();
		List<AbstractPort> ports = new ArrayList<AbstractPort>(receivingPorts());
		ports.addAll(outputPorts);
		for (AbstractPort p : ports) {
			p.check();
			if (!names.add(p.getName()))
				throw new NotWellFormedException("task \"" + name + "\" has two ports named \"" + p.getName() + "\"");
		}
	}

	abstract Element toElement(Document doc);

	Element inputPortsElement(Document doc) {
		Element e = doc.createElement("inputPorts");
		for (InputPort p : inputPorts)
			e.appendChild(p.toElement(doc, "inputPort"));
		return e;
	}

	Element outputPortsElement(Document doc) {
		Element e = doc.createElement("outputPorts");
		for (OutputPort p : outputPorts)
			e.appendChild(p.toElement(doc, "outputPort"));
		return e;
	}
}
