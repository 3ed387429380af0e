package org.telnovel.desktop.data.description.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;

import java.io.InputStream;
import java.io.Serializable;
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
import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.description.workflow.TELNOVELProperty;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.vocab.FOAF;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Workflow implementations are an actual workflow, independent from any workflow language or workflow engine. For
 * example, a Kepler Java implementation of an abstract workflow.
 * 
 */
public class WorkflowImplementation extends AggregatedResource implements Serializable {

	/**
	 * The License
	 */
	private String licence;

	/**
	 * The Copyright
	 */
	private String copyright;

	/**
	 * The location of the definition
	 */
	private String definitionLocation;

	/**
	 * The location of the image
	 */
	private String imageLocation;

	/**
	 * The Dependencies
	 */
	private List<Dependency> dependencies;

	/**
	 * The worklfow engine
	 */
	private String engine;

	/**
	 * The worklfow engine version
	 */
	private String engineVersion;

	/**
	 * The worklfow version
	 */
	private String version;

	/**
	 * The worklfow language
	 */
	private Language language;

	/**
	 * The workflow signature
	 */
	private WorkflowSignature signature;
	
	
	/**
	 * Empty WorkflowImplementation initialiser 
	 */
	public WorkflowImplementation() {
		node = TELNOVEL.implementation;
		uuid = UUID.randomUUID().toString();
		id = uuid;
		created = new Date();
		aggregatedResources = new HashSet<AggregatedResource>();
		dependencies = new ArrayList<Dependency>();
		bundleFiles = new HashSet<BundleFile>();
		signature = new WorkflowSignature();
	}

	/**
	 * Empty WorkflowImplementation with ID initialiser
	 * @param id - ID of the WorkflowImplentation
	 */
	public WorkflowImplementation(String id) {
		node = TELNOVEL.implementation;
		uuid = UUID.randomUUID().toString();
		this.id = id;
		created = new Date();
		aggregatedResources = new HashSet<AggregatedResource>();
		dependencies = new ArrayList<Dependency>();
		bundleFiles = new HashSet<BundleFile>();
		signature = new WorkflowSignature();
	}

	/**
	 * Input stream initialiser
	 * @param in - Input stream representation of the WorkflowImplementation
	 * @throws TELNOVELDesktopIOException
	 */
	public WorkflowImplementation(InputStream in) throws TELNOVELDesktopIOException {
		this(in, null);
	}

	/**
	 * Input stream with base URI initialiser
	 * @param in - Input stream representation of the WorkflowImplementation
	 * @param baseURI - The URI pointing the location of the WorkflowImplementation bundle within the filesystem
	 * @throws TELNOVELDesktopIOException
	 */
	public WorkflowImplementation(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
		// With no base URI given, whatever base URI the object already has stays in place.
		// Dependencies built below resolve against it.
		if (baseURI != null) {
			setBaseURI(baseURI);
		}

		Model model = ModelFactory.createDefaultModel();
		// The stream is parsed with Jena's default reader, which is RDF/XML, and with no base URI.
		model.read(in, null);

		// Only the first resource carrying dc:identifier is used. Any others in the same stream
		// are ignored.
		ResIterator iterator = model.listResourcesWithProperty(DC.identifier);
		if (!iterator.hasNext()) {
			// An empty stream, or one with no dc:identifier, ends here instead of producing a
			// half-filled object.
			throw new TELNOVELDesktopIOException(null, "No Workflow resource found", "");
		}

		Resource resource = iterator.nextResource();
		fromConcepts(DesktopConcepts.getConcepts(), resource);
	}

	/**
	 * Jena resource with base URI initialiser
	 * @param concepts - List of supported concepts
	 * @param resource - Jena resource representation
	 * @param baseURI - The URI pointing the location of the WorkflowImplementation bundle within the filesystem
	 * @throws TELNOVELDesktopIOException
	 */
	public WorkflowImplementation(Concepts concepts, Resource resource, String baseURI)
			throws TELNOVELDesktopIOException {
		// The base URI must be set before fromConcepts, because each Dependency is built with
		// getBaseURI().
		super(resource);

		setBaseURI(baseURI);

		fromConcepts(concepts, resource);
	}

	
	/**
	 * Create a workflowImplementation resource from a list of concepts
	 * @param concepts - List of supported concepts
	 * @param resource - Jena resource representation
	 */
	protected void fromConcepts(Concepts concepts, Resource resource) throws TELNOVELDesktopIOException {
		// Order matters here. fromResource resets the collections first, and the properties must
		// be loaded before parseTELNOVELProperties can move the known ones into fields.
		fromResource(resource);
		setLanguage(getLanguage(concepts, resource));
		setAuthors(getAuthors(resource));
		setProperties(getProperties(resource));
		setDependencies(getDependencies(resource));
		// The signature is read from the same resource as the implementation, because ports and
		// tasktype are stored directly on it. This mirrors toResource.
		this.signature = new WorkflowSignature(resource);
		if (this.signature != null && this.signature.getTasktype() != null) {
			// A tasktype missing from the given concepts is registered as a concept resource of
			// this implementation.
			if (!concepts.getTasktypes().contains(signature.getTasktype())) {
				addConceptResource(this.signature.getTasktype());
			}
		}
		parseTELNOVELProperties();
	}

	/**
	 * Read the basic metadata (uuid, dates, identifier, title, licence, copyright, description, definition and
	 * image locations) from a Jena resource
	 */
	@Override
	protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
		// This strips the prefix that toResource adds, so the uuid survives a round trip. For
		// example, "urn:uuid:1a2b" becomes "1a2b".
		uuid = resource.getURI().replace("urn:uuid:", "");
		// Any aggregated resources or bundle files held before reading are discarded.
		aggregatedResources = new HashSet<AggregatedResource>();
		bundleFiles = new HashSet<BundleFile>();
		node = TELNOVEL.implementation;

		// A missing date keeps the current value. An unparseable date falls back to the current
		// time.
		if (resource.getProperty(DCTerms.created) != null) {
			try {
				created = DataUtils.xmlTimestampToDate(resource.getProperty(DCTerms.created).getString());
			} catch (Exception e) {
				created = new Date();
				System.out.println("Date read Failed");
			}
		}
		if (resource.getProperty(DCTerms.modified) != null) {
			try {
				modified = DataUtils.xmlTimestampToDate(resource.getProperty(DCTerms.modified).getString());
			} catch (Exception e) {
				modified = new Date();
				System.out.println("Date read Failed");
			}
		}
		
		if (resource.getProperty(DC.identifier) != null) {
			id = resource.getProperty(DC.identifier).getString();
		}

		if (resource.getProperty(DC.title) != null) {
			title = resource.getProperty(DC.title).getString();
		}

		if (resource.getProperty(DCTerms.license) != null) {
			licence = resource.getProperty(DCTerms.license).getString();
		}

		if (resource.getProperty(DC.rights) != null) {
			copyright = resource.getProperty(DC.rights).getString();
		}

		if (resource.getProperty(DC.description) != null) {
			description = resource.getProperty(DC.description).getString();
		}

		if (resource.getProperty(TELNOVEL.definition) != null) {
			definitionLocation = resource.getPropertyResourceValue(TELNOVEL.definition).getURI();
		}

		if (resource.getProperty(FOAF.img) != null) {
			imageLocation = resource.getPropertyResourceValue(FOAF.img).getURI();
		}
	}

	
	/**
	 * adjust the URI of the WorkflowImplementation for use in another bundle
	 * @param uri - The input URI
	 * @return - The adjusted URI
	 */
	private String adjustURI(String uri) {
		// Under the default bundle base, URIs are already in the right form and are returned
		// unchanged.
		if (getBaseURI().equals("http://telnovel-workflow/bundle/")) {
			return uri;
		}

		if (uri.startsWith("http://telnovel-workflow/bundle/")) {
			return getBaseURI() + uri.substring("http://telnovel-workflow/bundle/".length());
		}
		return uri;
	}

	@Override
	public Resource toResource(Model model) {
		// The subject URI is built from the uuid, not the id, so two implementations with the same
		// id still get distinct resources.
		Resource resource = model.createResource("urn:uuid:" + getUuid());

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
		}else{
		    // dcterms:created is always written, falling back to now when no date is set.
		    resource.addProperty(DCTerms.created, DataUtils.dateToXmlTimestamp(new Date()));		    
		}
		// dcterms:modified is stamped with the current time on every serialization, not taken from
		// the stored value.
		resource.addProperty(DCTerms.modified, DataUtils.dateToXmlTimestamp(new Date()));

		if (signature != null) {
			// Ports and tasktype are added to this resource, not to a separate signature node.
			signature.toResource(model, resource);
		}

		for (Author a : getAuthors()) {
			resource.addProperty(DC.creator, a.toResource(model));
		}

		if (getLanguage() != null) {
			resource.addProperty(TELNOVEL.language, getLanguage().toResource(model));
		}

		for (Dependency d : getDependencies()) {
			resource.addProperty(TELNOVEL.dependency, d.toResource(model, getBaseURI()));
		}

		if (getImage() != null) {
			resource.addProperty(FOAF.img, getImage().toReference(model, getBaseURI()));
		}

		if (getDefinition() != null) {
			resource.addProperty(TELNOVEL.definition, getDefinition().toReference(model, getBaseURI()));
		}

		if (getLicence() != null) {
			resource.addProperty(DCTerms.license, getLicence());
		}
		if (getCopyright() != null) {
			resource.addProperty(DC.rights, getCopyright());
		}

		if (getEngineVersion() != null) {
			// Engine, version and keyword values travel as dc:relation properties. Their titles
			// must match the strings parseTELNOVELProperties checks, or they come back as plain
			// properties.
			resource.addProperty(DC.relation, new TELNOVELProperty("Engine Version", getEngineVersion()).toResource(model));
		}

		if (getVersion() != null) {
			resource.addProperty(DC.relation, new TELNOVELProperty("Implementation Version", getVersion()).toResource(
					model));
		}

		if (getEngine() != null) {
			resource.addProperty(DC.relation, new TELNOVELProperty("Engine", getEngine()).toResource(model));
		}

		if (getImageLocation() != null) {
			// This adds a second foaf:img next to the bundle image when both are set.
			resource.addProperty(FOAF.img, model.createResource(adjustURI(getImageLocation())));
		}

		for (String k : getKeywords()) {
			resource.addProperty(DC.relation, new TELNOVELProperty("Keyword", k).toResource(model));
		}

		for (TELNOVELProperty p : getProperties()) {
			resource.addProperty(DC.relation, p.toResource(model));
		}

		return resource;
	}

	@Override
	public Set<ValidationError> validate() {

		Set<ValidationError> errorSet = new HashSet<ValidationError>();

		if (getTitle() == null || getTitle().equals("")) {
			errorSet.add(new ValidationError("Title empty", this));
		}

		// A definition file whose filename is empty counts the same as no definition.
		if (getDefinition() == null || getDefinition().getFilename().equals("")) {
			errorSet.add(new ValidationError("No Definition File", this));
		}

		for (AggregatedResource resource : aggregatedResources) {
			// Null entries in the aggregated set are skipped rather than validated.
			if (resource != null) {
				errorSet.addAll(resource.validate());
			}
		}

		if (getSignature() != null) {
			// Signature errors, such as a missing tasktype, are merged into this set.
			errorSet.addAll(getSignature().validate());
		}

		return errorSet;
	}

	/**
	 * Get the workflow signature
	 * @return
	 */
	public WorkflowSignature getSignature() {
		return signature;
	}

	/**
	 * Set the workflow signature
	 * @param signature
	 */
	public void setSignature(WorkflowSignature signature) {
		this.signature = signature;
	}

	/**
	 * Get the workflow Licence
	 * @return
	 */
	public String getLicence() {
		return licence;
	}

	/**
	 * Set the workflow licence
	 * @param licence
	 */
	public void setLicence(String licence) {
		this.licence = licence;
	}

	/**
	 * Get the workflow copyright
	 * @return
	 */
	public String getCopyright() {
		return copyright;
	}

	/**
	 * Set the workflow copyright
	 * @param copyright
	 */
	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	/**
	 * Get the workflow version
	 * @return
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Set the workflow version
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Get the workflow engine version
	 * @return
	 */
	public String getEngineVersion() {
		return engineVersion;
	}

	/**
	 * set the workflow engine version
	 * @param engineVersion
	 */
	public void setEngineVersion(String engineVersion) {
		this.engineVersion = engineVersion;
	}

	/**
	 * Get the workflow engine
	 * @return
	 */
	public String getEngine() {
		return engine;
	}

	/**
	 * set the engine used to run the workflow
	 * @param engine
	 */
	public void setEngine(String engine) {
		this.engine = engine;
	}

	/**
	 * Get the workflow language
	 * @return
	 */
	public Language getLanguage() {
		return language;
	}

	/**
	 * set the workflow language
	 * @param language
	 */
	public void setLanguage(Language language) {
		this.language = language;
	}

	/**
	 * Get the list of workflow dependencies
	 * @return
	 */
	public List<Dependency> getDependencies() {
		return dependencies;
	}

	/**
	 * set the list workflow dependencies
	 * @param dependencies
	 */
	public void setDependencies(List<Dependency> dependencies) {
		this.dependencies = dependencies;
	}

	/**
	 * Add a dependency the workflow
	 * @param dependency - resource based dependency
	 */
	public void addDependency(Dependency dependency) {
		dependencies.add(dependency);
	}

	/**
	 * get a particular dependency
	 * @param id - Dependency ID
	 * @return
	 */
	public Dependency getDependency(String id) {
		for (Dependency d : getDependencies()) {
			// This returns the first non-null match from any top-level dependency, in list order.
			if (d.getDependency(id) != null) {
				return d.getDependency(id);
			}
		}
		return null;
	}

	/**
	 * Get the definition file
	 * @return
	 */
	public BundleFile getDefinition() {
		// If several definition files exist, which one is returned is not fixed, because iteration
		// order over a HashSet is unspecified.
		for (BundleFile b : bundleFiles) {
			if (b.getType() == BundleFile.FileType.DEFINITION_FILE) {
				return b;
			}
		}
		return null;
	}

	/**
	 * set the definition file
	 * @param definition - bundle file of the definition
	 */
	public void setDefinition(BundleFile definition) {
		addBundleFile(definition, BundleFile.FileType.DEFINITION_FILE);
	}

	/**
	 * Get the workflow Image
	 * @return - Gets the bundle file representation of the workflow Image
	 */
	public BundleFile getImage() {
		// As with the definition, only one image is returned, and it is not defined which one.
		for (BundleFile b : bundleFiles) {
			if (b.getType() == BundleFile.FileType.IMAGE_FILE) {
				return b;
			}
		}
		return null;
	}

	/**
	 * Set the workflow image
	 * @param image - bundle file of the image of the workflow
	 */
	public void setImage(BundleFile image) {
		addBundleFile(image, BundleFile.FileType.IMAGE_FILE);
	}

	/**
	 * Get the physical location of the definition file
	 * @return - String representation of the physical location of the definition file
	 */
	public String getDefinitionLocation() {
		return definitionLocation;
	}

	/**
	 * Get the physical location of the workflow implementation image
	 * @return - String representation of the physical location of the workflow implementation image
	 */
	public String getImageLocation() {
		return imageLocation;
	}

	/**
	 * Get the workflow dependencies in resource form and convert it into the implementation specific representation
	 * @param resource - Jena resource based representation
	 * @return The implementation specific representation
	 * @throws TELNOVELDesktopIOException
	 */
	private ArrayList<Dependency> getDependencies(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<Dependency> dependencies = new ArrayList<Dependency>();

		StmtIterator iter = resource.listProperties(TELNOVEL.dependency);
		while (iter.hasNext()) {
			// Every telnovel:dependency object is expected to be a resource node. A literal there
			// fails this cast.
			Resource r = (Resource) iter.nextStatement().getObject();
			Dependency d = new Dependency(r, getBaseURI());

			StmtIterator nestedIter = r.listProperties(TELNOVEL.dependency);
			// Nested dependencies are read recursively. Every level uses the same base URI.
			if (nestedIter.hasNext()) {
				d.setDependencies(getDependencies(r));
			}
			dependencies.add(d);
		}
		return dependencies;
	}

	/**
	 * Extract the workflow language from a jena resource
	 * @param concepts - List of concepts
	 * @param resource - Jena resource based workflow language
	 * @return - Workflow implementation specific workflow language
	 */
	private Language getLanguage(Concepts concepts, Resource resource) {
		if (resource.getProperty(TELNOVEL.language) != null) {
			String id = resource.getProperty(TELNOVEL.language).getResource().getURI();
			for (Language l : concepts.getLanguages()) {
				// Languages match by exact, case-sensitive id. An unknown language yields null and
				// is not created, unlike tasktypes.
				if (l.getId().equals(id)) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Take a TELNOVEL property and convert it to an implementation specific TELNOVEL property
	 */
	private void parseTELNOVELProperties() {
		List<TELNOVELProperty> properties = new ArrayList<TELNOVELProperty>();
		for (TELNOVELProperty p : getProperties()) {
			// Properties with a null or empty value are left in the property list untouched.
			if (p.getValue() != null && !p.getValue().equals("")) {
				if (p.getTitle().equals("Engine")) {
					// If a title repeats, the last value wins for engine and versions, while
					// keywords accumulate.
					setEngine(p.getValue());
					properties.add(p);
				} else if (p.getTitle().equals("Implementation Version")) {
					setVersion(p.getValue());
					properties.add(p);
				} else if (p.getTitle().equals("Engine Version")) {
					setEngineVersion(p.getValue());
					properties.add(p);
				} else if (p.getTitle().equals("Keyword")) {
					addKeyword(p.getValue());
					properties.add(p);
				}
			}
		}
		// Removal happens after the loop so the iterated collection is not changed mid-iteration.
		// Properties with unrecognised titles remain.
		for (TELNOVELProperty p : properties) {
			removeProperty(p);
		}
	}
}
