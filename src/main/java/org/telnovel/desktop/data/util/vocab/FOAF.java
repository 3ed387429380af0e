/*
 * Holds the FOAF namespace and the few of its terms that bundle descriptions use, created once as
 * Jena constants so that other code can read or add statements without spelling out URIs.
 */
package org.telnovel.desktop.data.util.vocab;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The FOAF terms the bundle descriptions use.
 */
public class FOAF
{
	public static final String NS = "http://xmlns.com/foaf/0.1/";

	public static String getURI()
	{
		return NS;
	}

	/**
	 * Each term is the namespace followed by a local name, so NS + "Person" gives the Person class
	 * URI.
	 */
	public static final Resource Person = ResourceFactory.createResource(NS + "Person");
	public static final Property img = ResourceFactory.createProperty(NS, "img");
	public static final Property mbox = ResourceFactory.createProperty(NS, "mbox");
	public static final Property member = ResourceFactory.createProperty(NS, "member");
	public static final Property name = ResourceFactory.createProperty(NS, "name");
	public static final Property title = ResourceFactory.createProperty(NS, "title");
}
