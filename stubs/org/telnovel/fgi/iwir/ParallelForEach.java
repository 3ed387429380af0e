/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: a compound task
 * that runs its body in parallel once per combination of the items of its loop elements (their
 * cross product); inside the body a loop element holds one item, and each output port collects the
 * results of all runs, nested one list level per loop element.
 */
package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ParallelForEach extends AbstractCompoundTask {

	private final List<InputPort> loopElements = new ArrayList<InputPort>();

	public ParallelForEach(String name) {
		super(name);
	}

	public InputPort addLoopElement(InputPort port) {
		port.task = this;
		loopElements.add(port);
		return port;
	}

	@Override
	List<InputPort> receivingPorts() {
		List<InputPort> ports = new ArrayList<InputPort>(inputPorts);
		ports.addAll(loopElements);
		return ports;
	}

	@Override
	Element inputPortsElement(Document doc) {
		Element e = super.inputPortsElement(doc);
		Element l = doc.createElement("loopElements");
		for (InputPort p : loopElements)
			l.appendChild(p.toElement(doc, "loopElement"));
		e.appendChild(l);
		return e;
	}

	@Override
	Element toElement(Document doc) {
		return fill(doc, doc.createElement("parallelForEach"));
	}
}
