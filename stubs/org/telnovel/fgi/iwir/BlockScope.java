/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: a compound task
 * that runs its body once.
 */
package org.telnovel.fgi.iwir;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BlockScope extends AbstractCompoundTask {

	public BlockScope(String name) {
		super(name);
	}

	@Override
	Element toElement(Document doc) {
		return fill(doc, doc.createElement("blockScope"));
	}
}
