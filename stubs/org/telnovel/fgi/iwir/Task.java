/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: an atomic task,
 * bound to an implementation through its task type.
 */
package org.telnovel.fgi.iwir;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Task extends AbstractTask {

	private final String tasktype;

	public Task(String name, String tasktype) {
		super(name);
		this.tasktype = tasktype;
	}

	@Override
	void check() throws NotWellFormedException {
		super.check();
		if (tasktype == null || tasktype.isEmpty())
			throw new NotWellFormedException("task \"" + getName() + "\" has no task type");
	}

	@Override
	Element toElement(Document doc) {
		Element e = doc.createElement("task");
		e.setAttribute("name", getName());
		e.setAttribute("tasktype", tasktype);
		e.appendChild(inputPortsElement(doc));
		e.appendChild(outputPortsElement(doc));
		return e;
	}
}
