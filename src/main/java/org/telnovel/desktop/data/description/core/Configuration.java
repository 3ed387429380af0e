/*
 * Describes one data, environment or execution configuration of a workflow as RDF, along with its
 * list of referenced configuration resources. ConfigType ties each kind to the TELNOVEL class
 * written as rdf:type and to a display label. Reading runs fromResource, which resets the
 * collections and restores type, dates, identity and properties. It then runs
 * fromResourceInternal, which adds authors, the telnovel:reference objects and keywords.
 * toResource writes the same statements back, and keyword relations are split out of the property
 * list on read and rewritten as relations on write.
 */
package org.telnovel.desktop.data.description.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.NodeIterator;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.data.description.workflow.TELNOVELProperty;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

public class Configuration extends AggregatedResource {

	public static enum ConfigType {
		DATA_CONFIGURATION(TELNOVEL.dataconfiguration, "Data Configuration"), 
			ENVIRONMENT_CONFIGURATION(TELNOVEL.environmentconfiguration, "Environment Configuration"), 
			EXECUTION_CONFIGURATION(TELNOVEL.executionconfiguration, "Execution Configuration");
		private Property property;
		private String string;
		ConfigType(Property property, String string) {
			this.property = property;
			this.string = string;
		}
		public Property getProperty() {
			return property;
		}
		public String getString() {
			return string;
		}
		/**
		 * Compares the given URI with this kind's class URI; fromResource uses it to recover the
		 * kind from a parsed rdf:type.
		 */
		public boolean isFileType(String uri) {
			return property.getURI().equals(uri);
		}
	}
	
	private List<ConfigurationResource> resources;
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean editable = false;
	private ConfigType type;

	/**
	 * The default title joins the kind's label, so a data configuration is titled New Data
	 * Configuration, and node becomes the class written as rdf:type.
	 */
	public Configuration(ConfigType type) {
		super();
		title = "New " + type.string;
		node = type.getProperty();
		this.type = type;
		uuid = UUID.randomUUID().toString();
		id = uuid;
		created = new Date();
		init();
	}
	
	/**
	 * Same as the one-argument form but keeps the caller's identifier while still drawing a random
	 * UUID for the subject.
	 */
	public Configuration(String id, ConfigType type) {
		super();
		title = "New " + type.string;
		node = type.getProperty();
		this.type = type;
		uuid = UUID.randomUUID().toString();
		this.id = id;
		created = new Date();
		init();
	}
	
	public Configuration(InputStream in) throws TELNOVELDesktopIOException {
		this(in, null);
	}
	
	/**
	 * Uses the first resource with a dc:identifier and runs both reading steps explicitly, basic
	 * fields first and then references and keywords.
	 */
	public Configuration(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
		if(baseURI != null)
			setBaseURI(baseURI);
		Model model = ModelFactory.createDefaultModel();
		model.read(in, null);
		ResIterator iterator = model.listResourcesWithProperty(DC.identifier);
		if (! iterator.hasNext()) {
			throw new TELNOVELDesktopIOException(null, "No Configuration resource found", "");
		}
		Resource resource = iterator.nextResource();
		fromResource(resource);
		fromResourceInternal(resource);
	}
	
	/**
	 * The base URI is set before fromResourceInternal because every ConfigurationResource it
	 * creates is built with getBaseURI().
	 */
	public Configuration(Resource resource, String baseURI) throws TELNOVELDesktopIOException {
		super(resource);
		setBaseURI(baseURI);
		fromResourceInternal(resource);
	}
	
	private void fromResourceInternal(Resource resource) throws TELNOVELDesktopIOException {
		setAuthors(getAuthors(resource));
		setResources(getResources(resource));
		parseTELNOVELProperties();
	}
	
	@Override
	protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {	
		// The collections are reset first, so a re-read starts from empty lists.
		init();
		uuid = resource.getURI().replace("urn:uuid:", "");
		if(resource.getProperty(DC.title) != null)
			setTitle(resource.getProperty(DC.title).getString());
		// If the rdf:type matches none of the three kinds, node still takes the parsed class but
		// type keeps its previous value.
		if(resource.getProperty(RDF.type) != null) {
			node = resource.getPropertyResourceValue(RDF.type);
			for(ConfigType ct : ConfigType.values()) {
				if(ct.isFileType(node.toString()))
					type = ct;
			}
		} else {
			// A resource without rdf:type is treated as a data configuration.
			type = ConfigType.DATA_CONFIGURATION;
			node = type.getProperty();
		}
		// An unparsable date falls back to the current time; a missing one leaves the field
		// unchanged.
		if ( resource.getProperty(DCTerms.created) != null) {
			try {
				created = DataUtils.xmlTimestampToDate(resource.getProperty(DCTerms.created).getString());
			} catch (Exception e) {
				created = new Date();
				System.out.println("Date read Failed");
			}
		}
		if ( resource.getProperty(DCTerms.modified) != null) {
			try {
				modified = DataUtils.xmlTimestampToDate(resource.getProperty(DCTerms.modified).getString());
			} catch (Exception e) {
				modified = new Date();
				System.out.println("Date read Failed");
			}
		}
		if ( resource.getProperty(DC.identifier) != null) {
			id = resource.getProperty(DC.identifier).getString();
		}
		if ( resource.getProperty(DC.description) != null) {
			description = resource.getProperty(DC.description).getString();
		}	
		// Keyword relations are still mixed into these properties here; fromResourceInternal moves
		// them out later.
		setProperties(getProperties(resource));
	}

	@Override
	public Resource toResource(Model model) {
		Resource resource = model.createResource("urn:uuid:"+getUuid());
		// rdf:type is always written from node, which is how fromResource recovers the kind on the
		// next read.
		resource.addProperty(RDF.type, node);
		for(Author a : getAuthors()) {
			resource.addProperty(DC.creator, a.toResource(model));
		}
		for(ConfigurationResource r : getResources()) {
			// Each reference is serialised with this configuration's base URI.
			resource.addProperty(TELNOVEL.reference, r.toResource(model, getBaseURI()));
		}
		if (getId() != null) {
			resource.addProperty(DC.identifier, getId());
		}
		if (getTitle() != null) {
			resource.addProperty(DC.title, getTitle());
		}
		if (getDescription() != null) {
			resource.addProperty(DC.description, getDescription());
		}
		if (getCreated() != null) {
		resource.addProperty(DCTerms.created, DataUtils.dateToXmlTimestamp(getCreated()));
		}
		else {
			resource.addProperty(DCTerms.created,DataUtils.dateToXmlTimestamp(new Date()));
		}
		for(TELNOVELProperty p : getProperties()) {
			resource.addProperty(DC.relation, p.toResource(model));
		}
		for(String k : getKeywords()) {
			resource.addProperty(DC.relation, new TELNOVELProperty("Keyword", k).toResource(model));
		}
		// dct:modified is stamped with the current time on every write, even when nothing was
		// edited.
		resource.addProperty(DCTerms.modified,DataUtils.dateToXmlTimestamp(new Date()));
		return resource;
	}
	
	private void init() {
		resources = new ArrayList<ConfigurationResource>();
		aggregatedResources = new HashSet<AggregatedResource>();
		bundleFiles = new HashSet<BundleFile>();
	}
	
	@Override
	public Set<ValidationError> validate() {
		Set<ValidationError> errorSet = new HashSet<ValidationError>();
		// Only a null title is reported; an empty title passes.
		if(title == null)
			errorSet.add(new ValidationError("Title empty",this));
		for(@SuppressWarnings("hiding") AggregatedResource resource : aggregatedResources) {
			errorSet.addAll(resource.validate());
		}
		return errorSet;
	}
	
	@Override
	public String toString() {
		// A new data configuration prints as New Data Configuration (Data Configuration).
		return title+" ("+type.getString()+")";
	}

	public List<ConfigurationResource> getResources() {
		return resources;
	}

	public void setResources(List<ConfigurationResource> resources) {
		this.resources = resources;
	}

	/**
	 * Appends without a duplicate check, so the same reference can appear twice.
	 */
	public void addResourceRef(ConfigurationResource resource) {
		resources.add(resource);
	}

	/**
	 * List.remove removes only the first equal element.
	 */
	public void removeResourceRef(ConfigurationResource resource) {
		resources.remove(resource);
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	
	public ConfigType getType() {
		return type;
	}
	
	/**
	 * Lists telnovel:reference objects of this resource only. A literal object throws
	 * ClassCastException.
	 */
	private List<ConfigurationResource> getResources(Resource resource) throws TELNOVELDesktopIOException {
		List<ConfigurationResource> resources = new ArrayList<ConfigurationResource>();
		// Each object is wrapped with the current base URI, so the base must be set before this
		// runs.
		NodeIterator iter = resource.getModel().listObjectsOfProperty(resource, TELNOVEL.reference);		
		while(iter.hasNext()) {
			Resource r = (Resource) iter.nextNode();
			ConfigurationResource dr = new ConfigurationResource(r, getBaseURI());
			resources.add(dr);
		}
		return resources;
	}
	
	private void parseTELNOVELProperties() {
		List<TELNOVELProperty> properties = new ArrayList<TELNOVELProperty>();
		// Keyword entries are moved out after the loop, so the property collection is not changed
		// while it is being iterated.
		for(TELNOVELProperty p : getProperties()) {
			if(p.getTitle().equals("Keyword")) {
				addKeyword(p.getValue());
				properties.add(p);
			}
		}
		for(TELNOVELProperty p : properties) {
			removeProperty(p);
		}
	}
	
}
