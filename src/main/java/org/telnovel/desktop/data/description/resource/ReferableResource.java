/*
 * Reads and writes the fields shared by ports and dependencies. fromResource fills id, title,
 * description, data type and kind from an RDF resource. toResource writes them back on top of
 * toReference, which alone sets the URI, rdf:type and identifier. The ResourceType supplies both
 * the URI segment and the rdf:type, so reading a written resource recovers the same kind.
 */
package org.telnovel.desktop.data.description.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * An element other parts of a bundle refer to by id: an input port, an output port or a
 * dependency. Its URI is base + kind + "/" + id, for example base + "inport/InputPort_1"; the id
 * itself is written as dcterms:identifier.
 */
public abstract class ReferableResource extends TELNOVELResource {

	/**
	 * Each kind pairs a display title with the vocabulary term used as its rdf:type. Its
	 * lower-cased name, such as "outport", is the URI segment.
	 */
	public enum ResourceType {
		INPORT("Input Port", TELNOVEL.inport), OUTPORT("Output Port", TELNOVEL.outport), DEPENDENCY("Dependency",
		        TELNOVEL.dependency);

		private String title;
		private Property property;

		ResourceType(String title, Property property) {
			this.title = title;
			this.property = property;
		}

		public String getTitle() {
			return title;
		}

		public Property getProperty() {
			return property;
		}
	}

	protected String id;

	protected String title;

	protected String description;

	protected String dataType;

	/**
	 * Null when the resource carried none of the three types. toReference then uses the segment
	 * "resource" and writes no rdf:type.
	 */
	protected ResourceType resourceType;

	public ReferableResource(String id) {
		this.id = id;
	}

	/**
	 * The base URI is stored before reading so that toResource(Model) later writes under the same
	 * base. A null base leaves the inherited one untouched.
	 */
	public ReferableResource(Resource resource, String baseURI) throws TELNOVELDesktopIOException {
		if (baseURI != null) {
			setBaseURI(baseURI);
		}
		fromResource(resource);
	}

	@Override
	protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
		// The stored identifier is preferred over the URI, because the URI segment holds the id
		// URL-encoded, for example "Input+Port" for "Input Port".
		if (resource.getProperty(DCTerms.identifier) != null) {
			id = resource.getProperty(DCTerms.identifier).getString();
		} else if (resource.getURI() != null) {
			id = resource.getURI().substring(resource.getURI().lastIndexOf('/') + 1);
		}
		if (resource.getProperty(DC.title) != null) {
			title = resource.getProperty(DC.title).getString();
		}
		if (resource.getProperty(DC.description) != null) {
			description = resource.getProperty(DC.description).getString();
		}
		if (resource.getProperty(DC.type) != null) {
			dataType = resource.getProperty(DC.type).getString();
		}
		// There is no break, so if several types are present the last in enum order wins:
		// DEPENDENCY over OUTPORT over INPORT.
		for (ResourceType t : ResourceType.values()) {
			if (resource.hasProperty(RDF.type, t.getProperty())) {
				resourceType = t;
			}
		}
	}

	@Override
	public Resource toResource(Model model) {
		return toResource(model, getBaseURI());
	}

	public Resource toResource(Model model, String baseURI) {
		// Starts from the reference, so the full form and every reference to it share one URI.
		// Null fields are left out rather than written empty.
		Resource resource = toReference(model, baseURI);
		if (getTitle() != null) {
			resource.addProperty(DC.title, getTitle());
		}
		if (getDescription() != null) {
			resource.addProperty(DC.description, getDescription());
		}
		if (getDataType() != null) {
			resource.addProperty(DC.type, getDataType());
		}
		return resource;
	}

	/**
	 * The resource's URI with its kind and id, enough to find it again by id.
	 */
	public Resource toReference(Model model, String baseURI) {
		// Example: an OUTPORT with id "result 1" becomes baseURI + "outport/result+1", since
		// URLEncoder turns the space into a plus.
		String kind = resourceType != null ? resourceType.name().toLowerCase() : "resource";
		String encoded;
		try {
			encoded = URLEncoder.encode(String.valueOf(id), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			encoded = String.valueOf(id);
		}
		// baseURI is joined as given, so it must end with its separator. Calling this twice for
		// one element yields the same URI, so the resource is found again.
		Resource resource = model.createResource(baseURI + kind + "/" + encoded);
		if (resourceType != null) {
			resource.addProperty(RDF.type, resourceType.getProperty());
		}
		if (id != null) {
			resource.addProperty(DCTerms.identifier, id);
		}
		return resource;
	}

	public abstract Object[] listDetails();

	/**
	 * Three cells for a data table: id, title, and the configured value (none yet).
	 */
	public Object[] listDataDetails() {
		Object[] details = new Object[3];
		details[0] = getId();
		details[1] = getTitle();
		// The element itself knows no configured value, so the third cell is always null.
		details[2] = null;
		return details;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public ResourceType getResourceType() {
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType) {
		this.resourceType = resourceType;
	}

	@Override
	public String toString() {
		// Lists and tables show the title, falling back to the id for untitled elements.
		return title != null ? title : id;
	}
}
