/*
 * A SAX handler that collects the arguments of a descriptor whose executable element sits inside a
 * description element, and wraps them in a bundle. parse resets the state and feeds the file
 * through the callbacks. isLegacyGasw then tells whether such an executable was seen, and
 * createBundle builds the bundle from what was collected, so both belong after parse. Inputs
 * become arguments at their end tag, since a nested access element decides their type; outputs are
 * added at their start tag.
 */
package fr.callalin.i3s.moteur2.io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import jigsaw.databinding.impl.ArgumentImpl;
import jigsaw.databinding.impl.BundleImpl;
import jigsaw.databinding.impl.NestingImpl;
import jigsaw.databinding.types.Application;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Bundle;
import jigsaw.databinding.types.Hookup;
import jigsaw.databinding.types.Implementation;
import jigsaw.databinding.types.Type;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a legacy GASW descriptor:
 *
 * <pre>
 * &lt;description&gt;
 *   &lt;executable name="prog.sh"&gt;
 *     &lt;input name="in" option="-i"&gt;&lt;access type="LFN"/&gt;&lt;/input&gt;
 *     &lt;output name="out" option="-o"/&gt;
 *   &lt;/executable&gt;
 * &lt;/description&gt;
 * </pre>
 *
 * and turns it into a jigsaw bundle: an application named after the executable, with an input
 * argument per input (a URI when it has an access, a string otherwise) and a URI output argument
 * per output.
 */
public class GaswParser extends DefaultHandler {
	/**
	 * Set by the first executable element inside a description; input and output elements are read
	 * only once it is set.
	 */
	private boolean legacy = false;
	private String executable;
	private List<Argument> arguments = new ArrayList<Argument>();
	private boolean inDescription = false;
	private String inputName;
	private String inputOption;
	/**
	 * Whether the open input contained an access element, which makes its argument a URI rather
	 * than a string.
	 */
	private boolean inputAccess;

	public GaswParser() {
	}

	public void parse(File file) throws SAXException, IOException {
		legacy = false;
		executable = null;
		arguments = new ArrayList<Argument>();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// External entities are not fetched, so parsing reads only the given file.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.newSAXParser().parse(file, this);
		} catch (ParserConfigurationException e) {
			// Configuration failures are rethrown as SAXException, so callers handle a single
			// exception type for a bad parse.
			throw new SAXException(e.getMessage());
		}
	}

	/** True when the parsed file is a legacy GASW descriptor. */
	public boolean isLegacyGasw() {
		return legacy;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) {
		if (qName.equals("description"))
			inDescription = true;
		else if (qName.equals("executable") && inDescription) {
			legacy = true;
			executable = a.getValue("name");
		} else if (qName.equals("input") && legacy) {
			// The input stays open in these fields until its end tag, when it becomes an argument.
			inputName = a.getValue("name");
			inputOption = a.getValue("option");
			inputAccess = false;
		} else if (qName.equals("access") && inputName != null)
			inputAccess = true;
		else if (qName.equals("output") && legacy)
			arguments.add(new ArgumentImpl(a.getValue("name"), a.getValue("option"), null, null, new NestingImpl(0),
					Hookup.OUTPUT, Type.URI, null));
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (qName.equals("input") && inputName != null) {
			arguments.add(new ArgumentImpl(inputName, inputOption, null, null, new NestingImpl(0), Hookup.INPUT,
					inputAccess ? Type.URI : Type.STRING, null));
			// Clearing the name closes the input, so an access element outside an input is
			// ignored.
			inputName = null;
		}
	}

	/** The bundle of the parsed legacy descriptor. */
	public Bundle createBundle() {
		// The bundle has the application and no implementations. Its arguments keep the order they
		// were added in: outputs at their start tag, inputs at their end tag.
		return new BundleImpl(new LegacyApplication(executable, arguments), new ArrayList<Implementation>());
	}

	/**
	 * Holds the application fields; the parser sets only the name and arguments, the version
	 * starts at "0", and the rest stay null until set.
	 */
	private static class LegacyApplication implements Application {
		private String version = "0";
		private String name;
		private String description;
		private String organization;
		private String copyright;
		private String reference;
		private String contactAddress;
		private List<Argument> arguments;

		LegacyApplication(String name, List<Argument> arguments) {
			this.name = name;
			this.arguments = arguments;
		}

		public String getVersion() {
			return version;
		}

		public String getSymbolicName() {
			return name;
		}

		public String getDescription() {
			return description;
		}

		public String getOrganization() {
			return organization;
		}

		public String getCopyright() {
			return copyright;
		}

		public String getReference() {
			return reference;
		}

		public String getContactAddress() {
			return contactAddress;
		}

		public List<Argument> getArguments() {
			return arguments;
		}

		public void setVersion(String version) {
			this.version = version;
		}

		public void setSymbolicName(String symbolicName) {
			name = symbolicName;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setOrganization(String organization) {
			this.organization = organization;
		}

		public void setCopyright(String copyright) {
			this.copyright = copyright;
		}

		public void setReference(String reference) {
			this.reference = reference;
		}

		public void setContactAddress(String contactAddress) {
			this.contactAddress = contactAddress;
		}

		public void setArguments(List<Argument> arguments) {
			this.arguments = arguments;
		}

		/**
		 * False for a null or empty list, e.g. an executable with no inputs or outputs.
		 */
		public boolean hasArguments() {
			return arguments != null && !arguments.isEmpty();
		}
	}
}
