/*
 * Holds the OAI-ORE namespace and its terms as Jena constants: the two classes typing a resource
 * map and its aggregation, and the properties linking them and their contents.
 */
package org.telnovel.desktop.data.util.vocab;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;

/**
 * The OAI-ORE terms of resource maps and aggregations.
 */
public class ORE
{
	public static final String NS = "http://www.openarchives.org/ore/terms/";

	public static String getURI()
	{
		return NS;
	}

	/**
	 * Resources serve as rdf:type values, properties as predicates; each joins NS with its local
	 * name.
	 */
	public static final Resource Aggregation = ResourceFactory.createResource(NS + "Aggregation");
	public static final Resource ResourceMap = ResourceFactory.createResource(NS + "ResourceMap");
	public static final Property aggregates = ResourceFactory.createProperty(NS, "aggregates");
	public static final Property describes = ResourceFactory.createProperty(NS, "describes");
	public static final Property isDescribedBy = ResourceFactory.createProperty(NS, "isDescribedBy");
}
