/*
 * Stand-in for the IWIR library (org.telnovel.fgi.iwir), which no registry serves: an IWIR
 * document, a named workflow with its top task, checked and written as IWIR XML.
 */
package org.telnovel.fgi.iwir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IWIR {

	private final String wfname;
	private AbstractTask task;

	public IWIR(String wfname) {
		this.wfname = wfname;
	}

	public void setTask(AbstractTask task) {
		this.task = task;
	}

	/**
	 * Checks the document (every task and port named, every link between existing ports) and
	 * writes it to the file as IWIR XML.
	 */
	public void asXMLFile(File file) throws IOException, NotWellFormedException {
		if (wfname == null || wfname.isEmpty())
			throw new NotWellFormedException("the workflow has no name");
		if (task == null)
			throw new NotWellFormedException("workflow \"" + wfname + "\" has no task");
		task.check();
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("IWIR");
			root.setAttribute("version", "1.1");
			root.setAttribute("wfname", wfname);
			root.appendChild(task.toElement(doc));
			doc.appendChild(root);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			try (FileOutputStream out = new FileOutputStream(file)) {
				t.transform(new DOMSource(doc), new StreamResult(out));
			}
		} catch (ParserConfigurationException e) {
			throw new IOException(e.getMessage(), e);
		} catch (TransformerException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
