/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: a named, typed
 * port of a task, written as "task/port" in links.
 */
package org.telnovel.fgi.iwir;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractPort {

	private final String name;
	private final DataType type;
	private final List<String> values = new ArrayList<String>();
	AbstractTask task;

	protected AbstractPort(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	/** Adds a value the port is given when the workflow starts (a data set item or a constant). */
	public void addValue(String value) {
		values.add(value);
	}

	String reference() {
		return task.getName() + "/" + name;
	}

	void check() throws NotWellFormedException {
		if (name == null || name.isEmpty())
			throw new NotWellFormedException("a port of task \"" + task.getName() + "\" has no name");
		if (type == null)
			throw new NotWellFormedException("port \"" + reference() + "\" has no type");
	}

	Element toElement(Document doc, String tag) {
		Element e = doc.createElement(tag);
		e.setAttribute("name", name);
		e.setAttribute("type", type.toString());
		for (String v : values)
			e.appendChild(doc.createElement("value")).setTextContent(v);
		return e;
	}
}
