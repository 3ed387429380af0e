/*
 * Holds the TELNOVEL namespace and its terms as Jena constants, all built by one helper from the
 * namespace and a local name. Every term is a Property, and since a Jena Property is also a
 * Resource, the same constant can be a predicate in one statement and an rdf:type or scheme root
 * in another.
 */
package org.telnovel.desktop.data.util.vocab;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The TELNOVEL bundle vocabulary. The same terms serve as properties, as rdf:types (file kinds,
 * configuration kinds) and as the roots of the concept schemes.
 */
public class TELNOVEL
{
	public static final String NS = "http://telnovel-workflow/vocab/";

	public static String getURI()
	{
		return NS;
	}

	/**
	 * Jena joins namespace and local name, so property("workflow") yields NS + "workflow".
	 */
	private static Property property(String name)
	{
		return ResourceFactory.createProperty(NS, name);
	}

	/**
	 * The dom-prefixed terms sit beside the plain domain, application and tasktype terms as
	 * separate URIs; the two forms are never interchangeable.
	 */
	public static final Property application = property("application");
	public static final Property bundlefile = property("bundlefile");
	public static final Property dataconfiguration = property("dataconfiguration");
	public static final Property definition = property("definition");
	public static final Property dependency = property("dependency");
	public static final Property domApplication = property("domApplication");
	public static final Property domDomain = property("domDomain");
	public static final Property domTasktype = property("domTasktype");
	public static final Property domain = property("domain");
	public static final Property engine = property("engine");
	public static final Property environmentconfiguration = property("environmentconfiguration");
	public static final Property executionconfiguration = property("executionconfiguration");
	public static final Property implementation = property("implementation");
	public static final Property inport = property("inport");
	public static final Property inputfile = property("inputfile");
	public static final Property language = property("language");
	public static final Property outport = property("outport");
	public static final Property reference = property("reference");
	public static final Property tasktype = property("tasktype");
	public static final Property workflow = property("workflow");
}
