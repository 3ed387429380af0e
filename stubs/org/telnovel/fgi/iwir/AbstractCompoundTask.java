/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: a task whose
 * body holds other tasks and the data links between them and its own ports.
 */
package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractCompoundTask extends AbstractTask {

	private final List<AbstractTask> body = new ArrayList<AbstractTask>();
	private final List<AbstractPort[]> links = new ArrayList<AbstractPort[]>();

	protected AbstractCompoundTask(String name) {
		super(name);
	}

	public void addTask(AbstractTask task) {
		body.add(task);
	}

	/** Adds a data link from an output port (or an input port of this task) to an input port (or an output port of this task). */
	public void addLink(AbstractPort from, AbstractPort to) {
		links.add(new AbstractPort[] { from, to });
	}

	@Override
	void check() throws NotWellFormedException {
		super.check();
		Set<String> names = new HashSet<String>();
		for (AbstractTask t : body) {
			t.check();
			if (!names.add(t.getName()))
				throw new NotWellFormedException("\"" + getName() + "\" holds two tasks named \"" + t.getName() + "\"");
		}
		for (AbstractPort[] link : links) {
			// A link starts at a port that brings data into this body and ends at one that takes
			// it out of the body.
			boolean source = link[0] != null && link[0].task != null
					&& (link[0].task == this ? receivingPorts().contains(link[0])
							: body.contains(link[0].task) && link[0].task.outputPorts.contains(link[0]));
			boolean sink = link[1] != null && link[1].task != null
					&& (link[1].task == this ? outputPorts.contains(link[1])
							: body.contains(link[1].task) && link[1].task.receivingPorts().contains(link[1]));
			if (!source || !sink)
				throw new NotWellFormedException("link " + describe(link[0]) + " -> " + describe(link[1])
						+ " in \"" + getName() + "\" does not join existing ports");
		}
	}

	private static String describe(AbstractPort port) {
		if (port == null)
			return "(none)";
		return port.task == null ? "?/" + port.getName() : port.reference();
	}

	Element fill(Document doc, Element e) {
		e.setAttribute("name", getName());
		e.appendChild(inputPortsElement(doc));
		Element b = doc.createElement("body");
		for (AbstractTask t : body)
			b.appendChild(t.toElement(doc));
		e.appendChild(b);
		e.appendChild(outputPortsElement(doc));
		Element l = doc.createElement("links");
		for (AbstractPort[] link : links) {
			Element d = doc.createElement("dataLink");
			d.setAttribute("from", link[0].reference());
			d.setAttribute("to", link[1].reference());
			l.appendChild(d);
		}
		e.appendChild(l);
		return e;
	}
}
