/*
 * SAX handler for the main pass over a Scufl document, building processors, iteration strategies,
 * ports, data links and control edges into a `Workflow` and its graph. `startElement` opens a
 * processor as a `Beanshell` by default. Nested elements replace it with a `WebService`,
 * `Gasw`/`GaswExtension` or `Constant`, and `endElement` adds it to the graph when `s:processor`
 * closes. Text accumulates in `value` between tags and is reset after every end tag. Links look up
 * both endpoint nodes in the graph, so sources and sinks must already exist from an earlier pass.
 */
package fr.callalin.i3s.moteur2.io;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.graph.Graph;
import fr.callalin.i3s.moteur2.graph.Node;
import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.iteration.Cross;
import fr.callalin.i3s.moteur2.iteration.Dot;
import fr.callalin.i3s.moteur2.iteration.Operator;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.Constant;
import fr.callalin.i3s.moteur2.processor.Gasw;
import fr.callalin.i3s.moteur2.processor.GaswExtension;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WebService;

import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class ScuflHandler extends DefaultHandler {

	/**
	 * Name from the current `s:processor` tag. Nested elements use it to name replacement
	 * processors and to key iterator ports.
	 */
	private String currentProcessor;
	/**
	 * Processor under construction. It is set to null when `s:processor` closes.
	 */
	private Processor processor;
	private String currentElement;
	private boolean currentMulti;
	private String currentTarget;  
	private int currentJobSize;
	protected Workflow workflow;
	protected Graph graph;
	protected boolean currentBoring;
	protected String currentSourcePort;
	protected String currentSinkPort;
	private static boolean searched = false;
	private static boolean searchedBS = false;
	private static Constructor sedc = null;
	private static Constructor bs = null;
	/**
	 * Layout counters, starting at (10,120) and advanced for each processor.
	 */
	private int x;
	private int y;
	private boolean async = false;
	/**
	 * Stack of open dot/cross operators, with the innermost last. It is null outside an iteration
	 * strategy.
	 */
	private Vector<Operator> strategy = null;
	/**
	 * Ports created by `i:iterator`, keyed "processor:port", so that a later link to the same port
	 * reuses them.
	 */
	private HashMap<String,InputPort> inputs = new HashMap<String,InputPort>();	
	/**
	 * Set once an `s:scufl` element is seen. `ScuflParser` uses it to reject other formats.
	 */
	private boolean scuflformat = false;
	protected Log log;
	/**
	 * Text collected by `characters` for the element being read.
	 */
	private String value;
	
	/**
	 * Coordination state: 0 outside `s:coordination`, 1 inside it, 2 inside `s:condition`, 3
	 * inside `s:action`.
	 */
	private int ctrl = 0;
	/**
	 * A condition target and an action target collect here. Once both are set, a control edge is
	 * added and both are cleared.
	 */
	private String ctrlSource = null;
	private String ctrlDest = null;
	
	/**
	 * Descriptor constants consumed by "config-file" links. They are removed from the workflow
	 * when `s:scufl` ends.
	 */
	private HashSet<Processor> toRemove = new HashSet<Processor>();
	
	public ScuflHandler(Workflow workflow, Log log) throws SAXException { 
		super();
		this. log = log;
		try {
		this.workflow = workflow;
		graph = workflow.getGraph();
		x = 10;
		y = 120;
		currentProcessor = "";
		currentElement = "";
		currentSourcePort = "";
		currentSinkPort = "";
		currentMulti = false;
		currentTarget = "";
		currentJobSize = 1;
		}
		catch (Exception e)
		{
			throw new SAXException("Workflow parsing: exception in element " + currentElement);
		}
	}

	public boolean isScuflFormat() {
		return scuflformat;
	}
	
	public void setAsync(boolean b) {
		async = b;
	}
	
	/**
	 * SAX may split one text node over several calls, so the pieces are appended rather than
	 * assigned.
	 */
	public void characters(char[] ch, int start, int length)
	{
		log.print(10,"Parsing characters: currentElement is " + currentElement);
		value += new String(ch, start, length);
	}
	
	public void endElement(String uri, String localName, String qName) 
	{
		currentElement = "";
		
		if (qName.equals("s:link")) {
				
			currentSourcePort = "";
			currentSinkPort = "";
		} else if (qName.equals("i:dot") || qName.equals("i:cross")) {
			// Closing an operator pops it. A nested operator is added to its parent, and the
			// outermost becomes the processor's input ports. For example, `cross(dot(a,b),c)`
			// closes the dot into the cross, then the cross into the processor.
			Operator op = strategy.lastElement();
			strategy.removeElementAt(strategy.size()-1);
			if (strategy.size() > 0) strategy.lastElement().add(op);
			else {
				processor.setInputPorts(op);
				strategy = null;
			}
		} else if (qName.equals("s:processor")) {
			
			currentMulti = false;  
			currentJobSize = 1;
			currentBoring = false;
			// Constant processors are added as graph roots and all others as ordinary nodes.
			if (processor.isConstant()) graph.addRoot(processor);
			else graph.addNode(processor);
			
			processor = null;
			
		} else if (qName.equals("s:operation")) {
			// Operation text starting with "GASW" replaces the current processor with `Gasw`, or
			// with `GaswExtension` when the server preference says "extension". Any other text is
			// taken as the operation of the `WebService` created at `s:arbitrarywsdl`.
			if (value.startsWith("GASW")) {
				if (!ServerPreferences.getPreferences().getGaswVersion().equals("extension"))
					processor = new Gasw(workflow, currentProcessor, null, null);
				else
					processor = new GaswExtension(workflow, currentProcessor, null, null);
			} else {
				((WebService) processor).setOperation(value);
			}
		} else if (qName.equals("s:wsdl")) {
			// The WSDL location is the trimmed text. A malformed URI is printed and the WSDL is
			// left unset.
			try {
				((WebService) processor).setWSDL(URI.create(value.trim()));
			} catch (java.lang.IllegalArgumentException e) {
				e.printStackTrace();
			}
		} else if (qName.equals("s:stringconstant")) {
			// A string constant replaces the processor, with the collected text as its value.
			processor = new Constant(workflow, currentProcessor, value, true);
		} else if (qName.equals("s:coordination")) {
			ctrl = 0;
		} else if (qName.equals("s:target")) {
			// Target text is the control source inside a condition and the destination inside an
			// action. The edge is added only when both are known, in either order.
			if (ctrl == 2)
				ctrlSource = value;
			else if (ctrl == 3)
				ctrlDest = value;
			if (ctrlSource != null && ctrlDest != null) {
				workflow.addEdge(ctrlSource, ctrlDest);
				ctrlDest = null;
				ctrlSource = null;
			}
		} else if (qName.equals("s:scriptvalue")) {
			((Beanshell) processor).setCode(value);
		} else if (qName.equals("s:scufl")) {
			scuflformat = true;
			// Once the whole document is read, descriptor constants are dropped so they do not
			// appear as processors.
			for(Processor p:toRemove) workflow.removeProcessor(p);
		}
		
		// Resetting here keeps text from one element out of the next.
		value = "";
	} 

	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		if (qName.equals("s:processor")) {
			log.print(10,"Processor :"); 
			// A processor tag allows at most three attributes, and the first must be "name". Any
			// other attribute except `workers`, `jobSize` or `boring` is rejected.
			if (attributes.getLength() > 3) {
				throw new SAXException("Error : too much attributes in this processor tag");
			} else {
				if (!attributes.getQName(0).equals("name")) {
					throw new SAXException("Wrong 1st attribute : " + attributes.getQName(0) + " (should be name)");
				} else {
					currentProcessor = attributes.getValue(0);
					processor = new Beanshell(workflow, currentProcessor, null, null);
									
					// The x position steps by 60 and wraps past 500. From 10 it goes 70, 130, ...,
					// 490, then 550 wraps to x=10 with y raised by 40.
					x += 60;
					if (x > 500) {
						x = 10;
						y += 40;
					}
					
					for (int i = 1; i < attributes.getLength(); i++) {
						if (attributes.getQName(i).equals("workers")) {
							// ignored
						} else if (attributes.getQName(i).equals("jobSize")) {
							// `Integer.decode` also accepts hex ("0x10") and octal ("010") forms.
							// A non-numeric value throws `NumberFormatException`.
							currentJobSize = Integer.decode(attributes.getValue(i));
						} else if (attributes.getQName(i).equals("boring")) {
							if (attributes.getValue(i).equals("true"))
								currentBoring = true;
						} else {
							throw new SAXException("Error : unrecognized processor tag : " + attributes.getQName(i));
						}
					}
				}
			}
		} else if (qName.equals("s:arbitrarywsdl")) {
			log.print(10,"Web-Service :");
			currentElement = "s:arbitrarywsdl";
			log.print(10,"adding WebService " + currentProcessor);
			processor = new WebService(workflow, currentProcessor,null,null);
		} else if (qName.equals("s:local")) {
			currentElement = "s:local";
			log.print(10,"Adding fail processor " + currentProcessor);
		} else if (qName.equals("s:sort")) {
			currentElement = "s:sort";
			log.print(10,"Adding sort processor " + currentProcessor);
		} else if (qName.equals("s:beanshell")) {
			log.print(10,"Beanshell:");
			currentElement = "s:Beanshell";
			log.print(10,"adding Beanshell " + currentProcessor);
		} else if (qName.equals("s:scriptvalue")) {
			currentElement = "s:scriptvalue";
			value = "";
		} else if (qName.equals("s:SeD")) {
			log.print(10,"SeD:");
			currentElement = "s:SeD";
			log.print(10,"adding SeD " + currentProcessor);
			if (!searched) {
				searched = true;
			}
			if (sedc != null) {
			}
		} else if (qName.equals("s:inout")) {
			currentElement = "s:inout";
		} else if (qName.equals("s:in")) {   
			currentElement = "s:in";
		} else if (qName.equals("s:out")) {
			currentElement = "s:out";		
		} else if (qName.equals("s:path")) {
			// this may be the path of the GASW web-service
			currentElement = "s:path";
		} else if (qName.equals("s:wsdl")) {
			// this may be the path of the GASW web-service
			currentElement = "s:wsdl";
		} else if (qName.equals("s:operation")) {
			currentElement = "s:operation";
			value = "";
		} else if (qName.equals("s:stringconstant")) {
			// this may be the path of the GASW descriptor
			currentElement = "s:stringconstant";
			value = "";
		} else if (qName.equals("s:iterationstrategy")) {
			currentElement = "s:iterationstrategy";
		} else if (qName.equals("i:cross")) {
			log.print(10,"Found a cross");
			// Each dot or cross start pushes a new operator. Its children are added until the
			// matching end tag pops it.
			if (strategy == null)
				strategy = new Vector<Operator>();
			strategy.add(new Cross());
		} else if (qName.equals("i:dot")) {
			log.print(10,"Found a dot");
			if (strategy == null)
				strategy = new Vector<Operator>();			
			strategy.add(new Dot());
		} else if (qName.equals("i:iterator")) {
			// An iterator must sit inside a dot or cross, because its new port is added to the
			// innermost open operator.
			if (!attributes.getQName(0).equals("name")) {
				throw new SAXException("Wrong 1st attribute : " + attributes.getQName(0) + " (should be \"name\")");
			} else {
				String portname = attributes.getValue(0);
				InputPort in = new InputPort(portname, processor, 0, String.class);
				inputs.put(currentProcessor+":"+portname, in);
				strategy.lastElement().add(in);
			}
		} else if (qName.equals("s:link")) {
			
		

			log.print(10,"Link :");		
			// A link needs exactly the attributes `source` and `sink`, in that order. Each is
			// split at its first colon, so "A:x" gives node A, port x. A value without a colon, or
			// one starting with a colon, is kept whole as the node name.
			if (attributes.getLength() != 2) {
				throw new SAXException("Error : wrong number of attributes in this tag (should be 2)");
			} else {
				if (!attributes.getQName(0).equals("source")) {
					throw new SAXException("Error : wrong 1st attribute in this tag :" + attributes.getQName(0));
				} 
				if (!attributes.getQName(1).equals("sink")) {
					throw new SAXException("Error : wrong 1st attribute in this tag :" + attributes.getQName(1));
				}
				String source_name = "";
				String source_port = "";
				String sink_name = "";
				String sink_port = "";

				String total = attributes.getValue(0);
				source_name = total;

				if (total.indexOf(':')>0) {
					source_name = total.substring(0,total.indexOf(':'));
					source_port = total.substring(total.indexOf(':')+1,total.length());
				}
			
					
				total = attributes.getValue(1);
				
				sink_name = total;
				if (total.indexOf(':')>0) {
					sink_name = total.substring(0,total.indexOf(':'));
					sink_port = total.substring(total.indexOf(':')+1,total.length());
				}
				
				log.print(10,"\tsource="+source_name+" (port="+source_port+")");
				log.print(10,"\tsink="+sink_name+" (port="+sink_port+")");
				
				// Missing ports default to "out" on the source and "in" on the sink.
				if (source_port.length() == 0) source_port = "out";
				if (sink_port.length() == 0) sink_port = "in";
				
				// we check if the processors are existing before adding
				Node n = graph.getNode(source_name);
				// Both endpoints must already be graph nodes. A missing port is created and
				// added to the node's ports.
				Port p = n.getOutputPort(source_port);
			
				// An absent output port is created on the source node before the edge is added.
				if (p == null) {
					((Processor) n).addOutputPort(new OutputPort(source_port, (Processor) n, 0, String.class));
				}
				n = graph.getNode(sink_name);
				p = n.getInputPort(sink_port);

				if (p == null) {
					// if the input port has already been created with an i:iterator tag,
					// we pick the existing inputport.
					InputPort in = inputs.get(sink_name+":"+sink_port);
					// A port found in inputs was created by i:iterator, so it is added as is.
					if (in == null) {
						((Processor) n).addInputPort(new InputPort(sink_port, (Processor) n, 0, String.class));
					} else {
						((Processor) n).addInputPort(in);
					}
				}

				// The edge is added only after both ports exist on their nodes.
				workflow.addEdge(source_name, source_port, sink_name, sink_port);
				
				// a "config-file" port carries the GASW descriptor: it is set on the processor
				// and the port is removed to keep the GASW format.
				Processor q = workflow.getProcessor(sink_name);
				try {
					// The source of a "config-file" link must be a `Constant`. Its value becomes
					// the descriptor URI of the `Gasw` sink, or otherwise of a `GaswExtension`
					// sink, and the port is removed again.
					if (sink_port.equals("config-file")) {
						Constant descriptor = (Constant) workflow.getProcessor(source_name);
						if (q instanceof Gasw) {
							Gasw gasw = (Gasw) q;
							gasw.setDescriptor(new URI((String) descriptor.getValue()));
							gasw.removeInputPort(sink_port);
						}
						else {
							GaswExtension gasw = (GaswExtension) q;
							gasw.setDescriptor(new URI((String) descriptor.getValue()));
							gasw.removeInputPort(sink_port);
						}
						toRemove.add(descriptor);
					}
				} catch (URISyntaxException e) {
					// On a malformed descriptor URI the error is printed and the constant is not
					// queued for removal.
					System.err.println(e);
				}
			}
		} else if (qName.equals("s:coordination")) {
			// Coordination blocks cannot nest. A condition or action is only accepted inside one.
			if (ctrl != 0) {
				throw new ScuflParseException(scuflformat,"invalid <s:coordination> nested tag");
			}
			ctrl = 1;
		} else if (qName.equals("s:condition")) {
			if (ctrl == 0)
				throw new ScuflParseException(scuflformat,"invalid <s:condition> tag outside <s:coordination>");
			ctrl = 2;
			// A second condition before the pending one has produced an edge is rejected; actions
			// are checked the same way below.
			if (ctrlSource != null)
				throw new ScuflParseException(scuflformat,"invalid nested <s:condition> tag");
		}  else if (qName.equals("s:action")) {
			if (ctrl == 0)
				throw new ScuflParseException(scuflformat,"invalid <s:action> tag outside <s:coordination>");
			ctrl = 3;
			if (ctrlDest != null)
				throw new ScuflParseException(scuflformat,"invalid nested <s:action> tag");
			} else if (qName.equals("s:target")) {
			// A target is only valid inside a condition or an action, where `endElement`
			// interprets its text.
			if (ctrl == 0)
				throw new ScuflParseException(scuflformat,"invalid <s:target> tag outside <s:coordination>");
			if (ctrl == 1)
				throw new ScuflParseException(scuflformat,"invalid <s:target> tag outside <s:condition> and <s:action>");
			currentElement = "s:target";
			value = "";
		} else if (qName.equals("s:scufl")) {
			scuflformat = true;
		}
	}

}
