/*
 * Represents a workflow description that is read from and written to an RDF model with Jena, using
 * Dublin Core terms and the TELNOVEL vocabulary. Reading goes from an RDF stream or an already
 * parsed Resource into fromConcepts. That method first restores the basic fields in fromResource,
 * then resolves domain, application and task type against a shared Concepts catalogue, adding any
 * unknown entry to it. Keyword relations are moved out of the property list into keywords after
 * reading, and toResource writes them back as relations, so a read and write cycle keeps them.
 * validate reports a missing domain or application and merges the errors of aggregated resources.
 */
package org.telnovel.desktop.data.description.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;

import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.description.workflow.TELNOVELProperty;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

public class AbstractWorkflow extends AggregatedResource implements Serializable {

	/**
	 * Domain and application are resolved from the concepts catalogue on read; access rights are
	 * set by every constructor path and have no setter, so they are never null after construction.
	 */
	private Domain domain;
	private Application application;
	private WorkflowSignature signature;
	private AccessRights accessRights;
	
	/**
	 * A new workflow uses its random UUID as its identifier too, and starts with empty sets and
	 * default access rights so that later additions and writes have something to work on.
	 */
	public AbstractWorkflow() {
		node = TELNOVEL.workflow;
		uuid = UUID.randomUUID().toString();
		id = uuid;
		created = new Date();
		aggregatedResources = new HashSet<AggregatedResource>();
		bundleFiles = new HashSet<BundleFile>();
		accessRights = new AccessRights();
	}
	
	/**
	 * Keeps the caller's identifier, but the UUID that names the RDF subject is still random, so
	 * two workflows built with the same id get different subjects.
	 */
	public AbstractWorkflow(String id) {
		node = TELNOVEL.workflow;
		uuid = UUID.randomUUID().toString();
		this.id = id;
		created = new Date();
		aggregatedResources = new HashSet<AggregatedResource>();
		bundleFiles = new HashSet<BundleFile>();
		accessRights = new AccessRights();
	}
	
	public AbstractWorkflow(InputStream in) throws TELNOVELDesktopIOException {
		this(in, null);
	}
	
	/**
	 * Parses the stream with Jena's default syntax and uses the first resource carrying a
	 * dc:identifier, resolving names against the global DesktopConcepts catalogue; a stream with
	 * no such resource throws, and with several, the model's iteration order decides which one is
	 * used.
	 */
	public AbstractWorkflow(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
		if(baseURI != null)
			setBaseURI(baseURI);
		Model model = ModelFactory.createDefaultModel();
		model.read(in, null);
		ResIterator iterator = model.listResourcesWithProperty(DC.identifier);
		if (! iterator.hasNext()) {
			throw new TELNOVELDesktopIOException(null, "No Workflow resource found", "");
		}
		Resource resource = iterator.nextResource();
		fromConcepts(DesktopConcepts.getConcepts(), resource);
	}
	
	/**
	 * Builds the workflow from a resource that has already been parsed, resolving names against
	 * the catalogue the caller supplies instead of the global one.
	 */
	public AbstractWorkflow(Concepts concepts, Resource resource, String baseURI) throws TELNOVELDesktopIOException {
		super(resource);
		setBaseURI(baseURI);
		fromConcepts(concepts, resource);
	}
	
	/**
	 * fromResource must run first because it replaces aggregatedResources and bundleFiles;
	 * anything added before it would be lost. parseTELNOVELProperties runs last because it needs the
	 * properties already set.
	 */
	protected void fromConcepts(Concepts concepts, Resource resource) throws TELNOVELDesktopIOException { 
		fromResource(resource);
		setDomain(getDomain(concepts, resource));		
		setApplication(getApplication(concepts, resource));
		setAuthors(getAuthors(resource));
		setProperties(getProperties(resource));
		Resource accessRightsResource = resource.getPropertyResourceValue(DCTerms.accessRights);
		accessRights = new AccessRights(accessRightsResource);
		signature = new WorkflowSignature(resource);		
		// A task type not yet known is registered both on this workflow and in the shared
		// catalogue, so the next workflow using it finds a match instead of adding it again.
		if(signature.getTasktype() != null && !concepts.getTasktypes().contains(signature.getTasktype())) {
			addConceptResource(signature.getTasktype());
			concepts.getTasktypes().add(signature.getTasktype());
		}
		parseTELNOVELProperties();
	}
	
	@Override
	protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
		// The subject URI is expected in the urn:uuid: form that toResource writes, so
		// urn:uuid:1234-ab gives the uuid 1234-ab; a URI without the prefix is kept whole.
		uuid = resource.getURI().replace("urn:uuid:", "");	
		// Both sets start empty on every read, so parsed content never mixes with anything the
		// object held before.
		aggregatedResources= new HashSet<AggregatedResource>();
		bundleFiles = new HashSet<BundleFile>();
		node = TELNOVEL.workflow;
		if ( resource.getProperty(DCTerms.created) != null) {
			// An unparsable timestamp falls back to the current time instead of failing the read;
			// a missing one leaves created unchanged, and toResource writes the current time when
			// it is still null.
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
		if ( resource.getProperty(DC.title) != null) {
			title = resource.getProperty(DC.title).getString();
		}
		if ( resource.getProperty(DC.identifier) != null) {
			id = resource.getProperty(DC.identifier).getString();
		}
		if ( resource.getProperty(DC.description) != null) {
			description = resource.getProperty(DC.description).getString();
		}	
		
	}
	
	private String adjustURI(String uri) {
		if (getBaseURI().equals("http://telnovel-workflow/bundle/")) {
			return uri;
		}
		if (uri.startsWith("http://telnovel-workflow/bundle/")) {
			return getBaseURI() + uri.substring("http://telnovel-workflow/bundle/".length());
		}
		return uri;
	}
	

	
	/**
	 * Every write stamps dct:modified with the current time, even without edits. Keywords go out
	 * as dc:relation properties titled "Keyword", which parseTELNOVELProperties turns back into
	 * keywords on read.
	 */
	@Override
	public Resource toResource(Model model) {		
		// The subject uses the urn:uuid: prefix that fromResource strips, so the uuid survives a
		// write and read.
		Resource resource = model.createResource("urn:uuid:"+getUuid());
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
		resource.addProperty(DCTerms.modified,DataUtils.dateToXmlTimestamp(new Date()));
		// The signature adds its statements directly to this subject rather than to a nested node.
		if (signature != null) {
			signature.toResource(model, resource);
		}
		if(accessRights != null) {
			resource.addProperty(DCTerms.accessRights, accessRights.toResource(model));
		}
		for(Author a : getAuthors()) {
			resource.addProperty(DC.creator, a.toResource(model));
		}
		if(getApplication() != null) {
			resource.addProperty(TELNOVEL.application, getApplication().toResource(model));
		}
		if(getDomain() != null) {
			resource.addProperty(TELNOVEL.domain, getDomain().toResource(model));
		}
		for(String k : getKeywords()) {
			resource.addProperty(DC.relation, new TELNOVELProperty("Keyword", k).toResource(model));
		}
		for(TELNOVELProperty p : getProperties()) {
			resource.addProperty(DC.relation, p.toResource(model));
		}
		return resource;
	}
	
	@Override
	public Set<ValidationError> validate() {
		Set<ValidationError> errorSet = new HashSet<ValidationError>();
		// A domain or application whose title is the empty string counts as not selected, just
		// like a missing one.
		if(this.getDomain() == null || this.getDomain().getTitle().equals("")) {
			errorSet.add(new ValidationError("No Domain selected",this));
		}
		if(this.getApplication() == null || this.getApplication().getTitle().equals("")) {
			errorSet.add(new ValidationError("No Application selected",this));
		}
		// Errors from nested resources are merged into the same set, so one call reports the whole
		// tree.
		for(@SuppressWarnings("hiding") AggregatedResource resource : aggregatedResources) {
			errorSet.addAll(resource.validate());
		}
		return errorSet;
	}
	
	public WorkflowSignature getSignature() {
		return signature;
	}
	
	public void setSignature(WorkflowSignature signature) {
		this.signature = signature;
	}
	
	public Domain getDomain() {
		return domain;
	}
	
	public void setDomain(Domain domain) {
		this.domain = domain;
	}
	
	public Application getApplication() {
		return application;
	}
	
	public void setApplication(Application application) {
		this.application = application;
	}
	
	private Application getApplication(Concepts concepts, Resource resource) {		
		Application application = null;
		// The application URI is matched against the catalogue ignoring case, so a URI ending in
		// textmining matches a concept id ending in TextMining.
		if(resource.getProperty(TELNOVEL.application) != null) {			
			String id = resource.getProperty(TELNOVEL.application).getResource().getURI();
			for(Application a : concepts.getApplications()) {
				if(a.getId().toLowerCase().equals(id.toLowerCase())) {
					application = a;
					break;
				}
			}
			if(application == null) {
				// For an unknown URI, the concept prefix is removed and the rest URL-decoded into
				// a title; for example the prefix followed by Text%20Mining becomes the title Text
				// Mining, which is then added to the catalogue.
				String value = id.replace(Application.CONCEPT_URI, ""); 
				try {
					value = URLDecoder.decode(value, "UTF-8");
					application = new Application(value);
					addConceptResource(application);
					concepts.getApplications().add(application);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return application;
	}
	
	/**
	 * An unknown domain URI is added to the concepts and returned.
	 */
	private Domain getDomain(Concepts concepts, Resource resource) throws TELNOVELDesktopIOException {	
		Domain domain = null;
		Resource r = resource.getPropertyResourceValue(TELNOVEL.domain);
		if(r != null) {			
			String value = r.getURI();
			// The domain URI is looked up in the catalogue first, so each known domain is reused
			// rather than created again.
			domain = concepts.getDomain().returnDomain(value);
			if(domain == null) {
				domain = DataUtils.addDomain(concepts, value);
			}
		}
		return domain;
	}
	
	private void parseTELNOVELProperties() {
		List<TELNOVELProperty> properties = new ArrayList<TELNOVELProperty>();
		// Keyword entries are collected first and removed after the loop, so the collection being
		// iterated is never changed during iteration.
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

	public AccessRights getAccessRights() {		
		return accessRights;
	}

}
