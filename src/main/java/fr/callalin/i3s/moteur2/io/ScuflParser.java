/*
 * Parses a Scufl file into a given `Workflow` with one SAX parser run twice over the file. The
 * first pass adds sources and sinks as graph roots and leaves. The second adds processors, links
 * and control edges, and its link handling looks up those nodes by name. If the second pass never
 * sees an `s:scufl` element, a `ScuflParseException` reports an unrecognised format.
 */
package fr.callalin.i3s.moteur2.io;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.log.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScuflParser
{
	static public Workflow parse(File scufl, Workflow workflow, Log log) throws SAXException, IOException
	{
		SAXParser parser = null;
		try { 
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// no external entities or DTDs are resolved
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			parser = factory.newSAXParser(); 
		}
		catch (ParserConfigurationException ex) { 
			throw new SAXException (ex.getMessage());
		}
		ScuflHandler handler   = new ScuflSourceSinkHandler(workflow, log);
		ScuflHandler handl  = new ScuflHandler(workflow, log);

		// First Pass: get the Sources and the Sinks
		log.print(10,"Parsing Scufl workflow (sources and sinks)...");
		parser.parse(new InputSource(new FileReader(scufl)), handler);
		
		// Second Pass: get everything else
		log.print(10,"Parsing Scufl workflow (remaining items)...");
		// The file is reopened for the second pass, because the first reader has been consumed.
		parser.parse(new InputSource(new FileReader(scufl)), handl);
    // The format check comes after both passes, so the workflow may already hold nodes when the
    // exception is thrown.
    if (!handl.isScuflFormat())
      throw new ScuflParseException(false, "Unrecognized format");

		return workflow;
	}	
}
