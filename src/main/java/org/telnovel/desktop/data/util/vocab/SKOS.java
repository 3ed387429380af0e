/*
 * Holds the SKOS namespace and the terms the concept catalogue is read with, as Jena constants:
 * the Concept and Collection classes plus the properties for labels, membership and
 * broader-to-narrower links.
 */
package org.telnovel.desktop.data.util.vocab;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The SKOS terms of the concept catalogue.
 */
public class SKOS
{
	public static final String NS = "http://www.w3.org/2004/02/skos/core#";

	public static String getURI()
	{
		return NS;
	}

	public static final Resource Collection = ResourceFactory.createResource(NS + "Collection");
	public static final Resource Concept = ResourceFactory.createResource(NS + "Concept");
	/**
	 * Properties join NS and the local name in Jena's createProperty, giving for example NS +
	 * "member".
	 */
	public static final Property member = ResourceFactory.createProperty(NS, "member");
	public static final Property narrower = ResourceFactory.createProperty(NS, "narrower");
	public static final Property narrowerTransitive = ResourceFactory.createProperty(NS, "narrowerTransitive");
	public static final Property prefLabel = ResourceFactory.createProperty(NS, "prefLabel");
}
