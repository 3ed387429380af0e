/*
 * Converts gwendia workflows to IWIR and checks the XML produced. Iwir.main writes the file, which
 * is parsed with DOM and queried with XPath. The helpers values and links flatten a node set into
 * one comma-joined string, so a whole list is compared in one assertion. Other tests build
 * IWIRWorkflow directly and expect InvalidWorkflowException for data flows the format cannot
 * express.
 */
package fr.callalin.i3s.moteur2.iwir;

import static org.junit.jupiter.api.Assertions.*;

import fr.callalin.i3s.moteur2.client.Iwir;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class IWIRWorkflowTest {
	@TempDir
	Path tmp;

	static final String DIR = "src/test/resources/iwir/";

	@Test
	void iwirCommandWritesTasksPortsAndLinksOfTheWorkflow() throws Exception {
		File out = tmp.resolve("greet.iwir").toFile();
		// The arguments are the workflow file, the input data file and the output path, in that
		// order.
		Iwir.main(new String[] { DIR + "greet.gwendia", DIR + "greet-data.xml", out.getPath() });

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out);
		XPath x = XPathFactory.newInstance().newXPath();
		// The workflow becomes a blockScope named after it. concat sits inside a parallelForEach
		// called forEach_concat. Its loop element n takes the items of the names list, and its
		// plain input g takes the greeting.
		String scope = "/IWIR[@wfname='greet']/blockScope[@name='greet']";
		assertEquals("Ada,Alan", values(x, doc, scope + "/inputPorts/inputPort[@name='names' and @type='collection/string']/value"));
		assertEquals("Hello", x.evaluate(scope + "/inputPorts/inputPort[@name='greeting' and @type='string']/value", doc));
		String each = scope + "/body/parallelForEach[@name='forEach_concat']";
		assertEquals("n", x.evaluate(each + "/inputPorts/loopElements/loopElement[@type='collection/string']/@name", doc));
		assertEquals("g", x.evaluate(each + "/inputPorts/inputPort[@type='string']/@name", doc));
		assertEquals("g,n,msg", values(x, doc, each + "/body/task[@name='concat' and @tasktype='beanshell']/*/*/@name"));
		assertEquals("collection/string", x.evaluate(scope + "/outputPorts/outputPort[@name='messages']/@type", doc));
		// Links inside the loop connect its ports to the task's ports, while links in the scope
		// connect the scope's ports to the loop.
		assertEquals("forEach_concat/g>concat/g,forEach_concat/n>concat/n,concat/msg>forEach_concat/msg", links(x, doc, each));
		assertEquals("greet/greeting>forEach_concat/g,greet/names>forEach_concat/n,forEach_concat/msg>greet/messages",
				links(x, doc, scope));
	}

	static String values(XPath x, Document doc, String path) throws Exception {
		// Collects the text content of every matched node in document order; no match yields an
		// empty string.
		NodeList l = (NodeList) x.evaluate(path, doc, XPathConstants.NODESET);
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < l.getLength(); i++)
			res.add(l.item(i).getTextContent());
		return String.join(",", res);
	}

	static String links(XPath x, Document doc, String task) throws Exception {
		// Renders each dataLink under the given element as from>to and joins them with commas.
		NodeList l = (NodeList) x.evaluate(task + "/links/dataLink", doc, XPathConstants.NODESET);
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < l.getLength(); i++)
			res.add(((Element) l.item(i)).getAttribute("from") + ">" + ((Element) l.item(i)).getAttribute("to"));
		return String.join(",", res);
	}

	@Test
	void dataFlowsIwirCannotExpressAreRejected() throws Exception {
		Workflow pairs = new Workflow(new File(DIR + "pairs.gwendia"), new Log(0));
		// In pairs.gwendia, add pairs the items of its lists, which conversion refuses with that
		// reason in the message.
		Exception e = assertThrows(IWIRWorkflow.InvalidWorkflowException.class, () -> new IWIRWorkflow(pairs));
		assertTrue(e.getMessage().contains("\"add\" pairs the items of its lists"), e.getMessage());

		Workflow greet = new Workflow(new File(DIR + "greet.gwendia"), new Log(0));
		// addEdge returns non-null when it adds the link. A second link into concat:g makes that
		// port receive 2 links, which conversion rejects.
		assertNotNull(greet.addEdge("names", "out", "concat", "g"));
		e = assertThrows(IWIRWorkflow.InvalidWorkflowException.class, () -> new IWIRWorkflow(greet));
		assertTrue(e.getMessage().contains("port \"concat:g\" receives 2 links"), e.getMessage());
	}

	@Test
	void aProcessorWithoutInputPortsIsConverted() throws Exception {
		// A processor with an output port and no input ports must still convert, and get must
		// return a result.
		Path wf = Files.writeString(tmp.resolve("clock.gwendia"), "<workflow name=\"clock\"><interface>"
				+ "<sink name=\"when\" type=\"String\" /></interface><processors><processor name=\"now\">"
				+ "<out name=\"t\" type=\"String\" depth=\"0\" /><beanshell>t = \"noon\";</beanshell></processor>"
				+ "</processors><links><link from=\"now:t\" to=\"when\" /></links></workflow>");
		assertNotNull(new IWIRWorkflow(new Workflow(wf.toFile(), new Log(0))).get());
	}
}
