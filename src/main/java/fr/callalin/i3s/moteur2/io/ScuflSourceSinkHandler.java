/*
 * First SAX pass over a Scufl document, reacting only to `s:source` and `s:sink` start tags. Each
 * tag must have exactly one attribute, "name". Sources become `String`-typed `Input` graph roots
 * and sinks become `Output` graph leaves. `characters` and `endElement` are overridden as empty,
 * so none of `ScuflHandler`'s processor, link or coordination handling runs in this pass. Any
 * failure is rethrown as a `SAXException`.
 */
package fr.callalin.i3s.moteur2.io;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Output;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

class ScuflSourceSinkHandler extends ScuflHandler {
	
	/**
	 * Layout counters for sources and sinks, starting at (10,10), separate from the parent's
	 * private ones.
	 */
	int x,y;

	public ScuflSourceSinkHandler(Workflow workflow, Log log) throws SAXException {
		super(workflow, log);
		y = 10;
		x = 10;
	}
	
	/**
	 * Left empty so text is not collected during this pass.
	 */
	public void characters(char[] ch, int start, int length)
	{
	}
	
	/**
	 * Left empty so none of the parent's end-tag actions run during this pass.
	 */
	public void endElement(String uri, String localName, String qName) 
	{
	} 
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
	{
		try {
			if (qName.equals("s:source")) {

				log.print(10,"Source:");

				if (attributes.getLength() != 1) {
					throw new SAXException("Error : wrong number of attributes in this tag (should be 1)");
				} else {
					if (!attributes.getQName(0).equals("name")) {
						throw new SAXException("Error : wrong attribute : " + attributes.getQName(0));
					} else {
						log.print(10,"\tname="+attributes.getValue(0));
						graph.addRoot(new Input(workflow, attributes.getValue(0), String.class));
						// The x position steps by 60 and wraps to 10 past 500, with y raised by
						// 40, as for processors in the parent.
						x += 60;
						if (x > 500) {
							x=10;
							y += 40;
						}
					}
				}
			} else if (qName.equals("s:sink")) {

				log.print(10,"Sink");

				if (attributes.getLength() != 1) {
					throw new SAXException("Error : wrong number of attributes in this tag (should be 1)");
				} else {
					if (!attributes.getQName(0).equals("name")) {
						throw new SAXException("Error : wrong attribute : " + attributes.getQName(0));
					} else {
						log.print(10,"\tname="+attributes.getValue(0));
						graph.addLeaf(new Output(workflow, attributes.getValue(0), String.class));
						x += 60;
						if (x > 500) {
							x=10;
							y += 40;
						}					
					}
				}
			}
		} catch (Exception e) {
			// Every exception from this method, including the `SAXException`s above, is wrapped
			// with the original kept as the cause.
			throw new SAXException("Error in parsing the following link: source_port="+currentSourcePort+" - sink_port="+currentSinkPort, e);
		}
		
	}
}
