/*
 * A SAX handler that builds a Workflow from a gwendia document in one pass. The root element sets
 * the name, version and author, and section elements switch the current section. Sources, sinks
 * and constants become processors at once. A processor's ports, nested iteration operators, kind
 * element and code text gather in fields and become one processor at its end tag. Links are
 * resolved against processors already added, so each processor must come before any link naming
 * it. Links inside coordinations become edges between processors; other links become edges between
 * ports.
 */
package fr.callalin.i3s.moteur2.io;

import fr.callalin.i3s.moteur2.common.MoteurServer;
import fr.callalin.i3s.moteur2.exceptions.ProtocolException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.iteration.Cross;
import fr.callalin.i3s.moteur2.iteration.Dot;
import fr.callalin.i3s.moteur2.iteration.Operator;
import fr.callalin.i3s.moteur2.processor.ArrayManipulation;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Gasw;
import fr.callalin.i3s.moteur2.processor.GaswExtension;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.SeD;
import fr.callalin.i3s.moteur2.processor.Type;
import fr.callalin.i3s.moteur2.processor.VirtualProc;
import fr.callalin.i3s.moteur2.processor.WebService;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedList;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a workflow in the gwendia format that Workflow.write produces: its interface (sources,
 * constants, sinks), processors (ports, iteration strategy and the element of their kind), data
 * links and coordinations. A document that is not a gwendia workflow gives a SAXException.
 */
public class Parser extends DefaultHandler {

	private Workflow workflow;
	/**
	 * Non-null only while the text of a description, beanshell or arraymanipulation element is
	 * being collected.
	 */
	private StringBuilder text = null;
	/**
	 * Null before the root element; afterwards the name of the section element opened last.
	 */
	private String section = null;

	// the processor being read
	private String procName;
	private String procTime, procData;
	private Vector<Port> ins;
	private Vector<Port> outs;
	private LinkedList<Operator> operators;
	/**
	 * Outermost iteration operator of the current processor, or null when it has none; nested
	 * operators are added into their parent.
	 */
	private Operator strategy;
	private String kind;
	/**
	 * Copied because a SAX parser may reuse the Attributes object once startElement returns.
	 */
	private Attributes kindAttributes;
	private String code;

	public Parser() {
	}

	public Workflow parse(File file, Workflow workflow) throws SAXException, IOException {
		// The reader is closed whether parsing ends normally or fails.
		try (Reader r = new FileReader(file)) {
			return parse(new InputSource(r), workflow);
		}
	}

	public Workflow parse(String content) throws SAXException, IOException {
		return parse(new InputSource(new StringReader(content)), new Workflow());
	}

	private Workflow parse(InputSource source, Workflow workflow) throws SAXException, IOException {
		this.workflow = workflow;
		section = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// No external DTD is loaded either, so a DOCTYPE naming an absent DTD does not stop
			// the parse.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(source, this);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e.getMessage());
		}
		return workflow;
	}

	private static String required(Attributes a, String name, String element) throws SAXException {
		String v = a.getValue(name);
		if (v == null)
			throw new SAXException("attribute \"" + name + "\" missing in <" + element + ">");
		return v;
	}

	/**
	 * Falls back to String when the type attribute is absent or Type.getType returns null.
	 */
	private static Class type(Attributes a) {
		String t = a.getValue("type");
		Class c = t == null ? null : Type.getType(t);
		return c == null ? String.class : c;
	}

	/**
	 * A missing depth means 0; e.g. depth="2" gives 2, and depth="x" a SAXException.
	 */
	private static int depth(Attributes a) throws SAXException {
		String d = a.getValue("depth");
		try {
			return d == null ? 0 : Integer.parseInt(d);
		} catch (NumberFormatException e) {
			throw new SAXException("invalid depth " + d);
		}
	}

	private static Object value(String v, Class type) throws SAXException {
		try {
			return MoteurServer.readValue(v, type);
		} catch (ProtocolException e) {
			throw new SAXException("invalid constant value " + v);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
		if (section == null) {
			// Only the first element is checked this way; any other root rejects the document.
			if (!qName.equals("workflow"))
				throw new SAXException("not a gwendia workflow: root element <" + qName + ">");
			section = "workflow";
			if (a.getValue("name") != null)
				workflow.setName(a.getValue("name"));
			workflow.setVersion(a.getValue("version"));
			workflow.setAuthor(a.getValue("author"));
		} else if (qName.equals("description") || qName.equals("beanshell") || qName.equals("arraymanipulation")) {
			text = new StringBuilder();
			// Inside a processor the element name becomes its kind, and its text becomes the
			// processor's code at the end tag.
			if (procName != null)
				kind = qName;
		} else if (qName.equals("interface") || qName.equals("processors") || qName.equals("links")
				|| qName.equals("coordinations")) {
			section = qName;
		} else if (qName.equals("source")) {
			workflow.addProcessor(new Input(workflow, required(a, "name", qName), type(a)));
		} else if (qName.equals("sink")) {
			workflow.addProcessor(new Output(workflow, required(a, "name", qName), type(a)));
		} else if (qName.equals("constant")) {
			Class t = type(a);
			// cardinality="list" passes false; an absent or any other value passes true.
			workflow.addProcessor(new Constant(workflow, required(a, "name", qName),
					value(required(a, "value", qName), t), !"list".equals(a.getValue("cardinality"))));
		} else if (qName.equals("processor")) {
			procName = required(a, "name", qName);
			procTime = a.getValue("time");
			procData = a.getValue("data");
			// Fresh for each processor, since the vectors are handed to that processor's
			// constructor.
			ins = new Vector<Port>();
			outs = new Vector<Port>();
			operators = new LinkedList<Operator>();
			strategy = null;
			kind = null;
		} else if (qName.equals("in") && procName != null) {
			ins.add(new InputPort(required(a, "name", qName), null, depth(a), type(a)));
		} else if (qName.equals("out") && procName != null) {
			outs.add(new OutputPort(required(a, "name", qName), null, depth(a), type(a)));
		} else if (qName.equals("iterationstrategy")) {
		} else if (qName.equals("cross") || qName.equals("dot")) {
			// Open operators form a stack: the innermost one is last, and ports and nested
			// operators join it.
			operators.add(qName.equals("cross") ? new Cross() : new Dot());
		} else if (qName.equals("port") && !operators.isEmpty()) {
			// Names refer to inputs declared earlier in the same processor, so its in elements
			// must come before its iteration strategy.
			String name = required(a, "name", qName);
			for (Port p : ins)
				if (p.getName().equals(name)) {
					operators.getLast().add((InputPort) p);
					return;
				}
			throw new SAXException("iteration strategy of processor " + procName + ": no input port " + name);
		} else if (qName.equals("webservice") || qName.equals("vproc") || qName.equals("gasw") || qName.equals("sed")) {
			kind = qName;
			kindAttributes = new org.xml.sax.helpers.AttributesImpl(a);
		} else if (qName.equals("link")) {
			String from = required(a, "from", qName);
			String to = required(a, "to", qName);
			// E.g. in coordinations, from="A" to="B" adds an edge from processor A to B; in links,
			// from="A:out" to="B:in" joins two ports.
			if ("coordinations".equals(section)) {
				if (workflow.addEdge(from, to) == null)
					throw new SAXException("coordination from " + from + " to " + to + ": unknown processor");
			} else
				link(from, to);
		} else
			throw new SAXException("unexpected element <" + qName + ">");
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (text != null)
			text.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (qName.equals("description")) {
			workflow.setDescription(text.toString());
			text = null;
		} else if (qName.equals("beanshell") || qName.equals("arraymanipulation")) {
			code = text.toString();
			text = null;
		} else if (qName.equals("cross") || qName.equals("dot")) {
			// Closing an operator pops it. The one closed with nothing left open becomes the
			// strategy, e.g. cross(a, dot(b, c)) gives a cross holding a and the dot.
			Operator op = operators.removeLast();
			if (operators.isEmpty())
				strategy = op;
			else
				operators.getLast().add(op);
		} else if (qName.equals("processor")) {
			// The processor is built only here, once its ports, strategy, kind and code have all
			// been read.
			workflow.addProcessor(createProcessor());
			// Clearing the name ends the processor, so a later in or out element is rejected as
			// unexpected.
			procName = null;
		}
	}

	private Processor createProcessor() throws SAXException {
		Processor p;
		try {
			if ("beanshell".equals(kind) || "arraymanipulation".equals(kind)) {
				Beanshell b = kind.equals("beanshell") ? new Beanshell(workflow, procName, ins, outs)
						: new ArrayManipulation(workflow, procName, ins, outs);
				b.setCode(code);
				p = b;
			} else if ("webservice".equals(kind)) {
				WebService w = new WebService(workflow, procName, ins, outs);
				w.setWSDL(new URI(required(kindAttributes, "wsdl", kind)));
				w.setOperation(required(kindAttributes, "operation", kind));
				p = w;
			} else if ("vproc".equals(kind)) {
				VirtualProc v = new VirtualProc(workflow, procName, ins, outs);
				v.setDescriptor(new URI(required(kindAttributes, "descriptor", kind)));
				p = v;
			} else if ("gasw".equals(kind)) {
				// version="extension" selects the extension variant; an absent or any other
				// version selects the base one.
				Gasw g = "extension".equals(kindAttributes.getValue("version"))
						? new GaswExtension(workflow, procName, ins, outs) : new Gasw(workflow, procName, ins, outs);
				String d = required(kindAttributes, "descriptor", kind);
				// An empty descriptor attribute leaves the descriptor null instead of an empty
				// URI.
				g.setDescriptor(d.isEmpty() ? null : new URI(d));
				p = g;
			} else if ("sed".equals(kind)) {
				SeD s = new SeD(workflow, procName, ins, outs);
				// The path and the in, inout and out counts are all required, e.g. in="2" gives 2.
				s.setService(required(kindAttributes, "path", kind), number(kindAttributes, "in"),
						number(kindAttributes, "inout"), number(kindAttributes, "out"));
				p = s;
			} else
				throw new SAXException("processor " + procName + " has no kind");
		} catch (URISyntaxException e) {
			throw new SAXException("processor " + procName + ": invalid URI " + e.getInput());
		}
		// Without an iteration strategy the ports stay as given to the constructor.
		if (strategy != null)
			p.setInputPorts(strategy);
		// A missing time or data value counts as 0.
		p.setSimulation(decimal(procTime, "time"), decimal(procData, "data"));
		return p;
	}

	private double decimal(String v, String name) throws SAXException {
		try {
			return v == null ? 0 : Double.parseDouble(v);
		} catch (NumberFormatException e) {
			throw new SAXException("processor " + procName + ": invalid " + name);
		}
	}

	private int number(Attributes a, String name) throws SAXException {
		try {
			return Integer.parseInt(required(a, name, kind));
		} catch (NumberFormatException e) {
			throw new SAXException("processor " + procName + ": invalid " + name);
		}
	}

	/**
	 * Adds the data link written "processor:port", or the name alone for an input (from) or an
	 * output (to).
	 */
	private void link(String from, String to) throws SAXException {
		// E.g. "src" naming an Input uses its output port, while "p:out" splits at the last colon
		// into processor p and port out; a processor name may therefore contain colons, a port
		// name may not.
		Processor source = workflow.getProcessor(from);
		String sport;
		if (source != null && source.isInput())
			sport = ((Input) source).getOutputPort().getName();
		else {
			int i = from.lastIndexOf(':');
			source = i < 0 ? null : workflow.getProcessor(from.substring(0, i));
			if (source == null)
				throw new SAXException("link from " + from + ": unknown processor");
			sport = from.substring(i + 1);
		}
		Processor dest = workflow.getProcessor(to);
		String dport;
		if (dest != null && dest.isOutput())
			dport = dest.getInputPorts().iterator().next().getName();
		else {
			int i = to.lastIndexOf(':');
			dest = i < 0 ? null : workflow.getProcessor(to.substring(0, i));
			if (dest == null)
				throw new SAXException("link to " + to + ": unknown processor");
			dport = to.substring(i + 1);
		}
		// addEdge gives null when a port name matches no port, reported as "no such port".
		if (workflow.addEdge(source, sport, dest, dport) == null)
			throw new SAXException("link from " + from + " to " + to + ": no such port");
	}
}
