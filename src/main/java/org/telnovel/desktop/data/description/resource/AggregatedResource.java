package org.telnovel.desktop.data.description.resource;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.data.description.workflow.TELNOVELProperty;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * A described part of a bundle with its own metadata file: a workflow implementation, an abstract
 * workflow or a configuration. It holds its files and the other parts aggregated with it.
 */
public abstract class AggregatedResource extends TELNOVELResource {

	/** The rdf:type written for this resource in its resource map. */
	protected Resource node;

	protected String uuid;

	protected String id;

	protected String title;

	protected String description;

	protected Date created;

	protected Date modified;

	/**
	 * Neither set is created in this class. addBundleFile and mapAggregatedResources assume a
	 * subclass or setter has set them.
	 */
	protected Set<AggregatedResource> aggregatedResources;

	protected Set<BundleFile> bundleFiles;

	// No initialisers here: the Resource constructor reads before they would run, so the lists
	// are made in initLists.
	private List<Author> authors;

	private List<TELNOVELProperty> properties;

	private List<String> keywords;

	private List<ConceptResource> conceptResources;

	private boolean primary;

	public AggregatedResource() {
		initLists();
	}

	public AggregatedResource(Resource resource) throws TELNOVELDesktopIOException {
		super(resource);
		// Runs after super has read the resource. Lists that fromResource filled are kept, and
		// only the null ones get new lists.
		initLists();
	}

	private void initLists() {
		if (authors == null) authors = new ArrayList<Author>();
		if (properties == null) properties = new ArrayList<TELNOVELProperty>();
		if (keywords == null) keywords = new ArrayList<String>();
		if (conceptResources == null) conceptResources = new ArrayList<ConceptResource>();
	}

	public abstract Set<ValidationError> validate();

	/**
	 * The authors given as dc:creator; one that cannot be read is skipped.
	 */
	protected List<Author> getAuthors(Resource resource) {
		// An author that fails to read is printed and skipped. In getProperties, one failure ends
		// the whole read.
		List<Author> list = new ArrayList<Author>();
		StmtIterator iter = resource.listProperties(DC.creator);
		while (iter.hasNext()) {
			try {
				list.add(new Author(iter.nextStatement().getResource()));
			} catch (TELNOVELDesktopIOException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * The name/value properties given as dc:relation.
	 */
	protected List<TELNOVELProperty> getProperties(Resource resource) throws TELNOVELDesktopIOException {
		List<TELNOVELProperty> list = new ArrayList<TELNOVELProperty>();
		StmtIterator iter = resource.listProperties(DC.relation);
		while (iter.hasNext()) {
			list.add(new TELNOVELProperty(iter.nextStatement().getResource()));
		}
		return list;
	}

	/**
	 * The aggregated resources whose type is the given property, keyed by their text (for
	 * configurations "title (kind)").
	 */
	public Map<String, AggregatedResource> mapAggregatedResources(Property type) {
		// Keys come from toString. Two resources with the same text keep only one, and set order
		// decides which.
		Map<String, AggregatedResource> map = new HashMap<String, AggregatedResource>();
		for (AggregatedResource r : aggregatedResources) {
			// Resources without a node never match.
			if (r != null && r.getNode() != null && r.getNode().equals(type)) {
				map.put(r.toString(), r);
			}
		}
		return map;
	}

	/**
	 * The URI of this resource's metadata file: base + "metadata.rdf" for the primary resource of
	 * a bundle, base + uuid + "/metadata.rdf" for the others.
	 */
	public String getFilename() {
		// primary is false until setPrimary is called, which the bundle reader does for its
		// top-level resource.
		if (primary) {
			return getBaseURI() + DataUtils.METADATA_RDF;
		}
		return getBaseURI() + getUuid() + DataUtils.ZIP_SEP + DataUtils.METADATA_RDF;
	}

	/**
	 * Sets the file's kind and adds it to this resource's files.
	 */
	public void addBundleFile(BundleFile bundleFile, BundleFile.FileType type) {
		// The file's kind is changed even if the file is already held elsewhere. Adding the same
		// object twice keeps it once.
		bundleFile.setType(type);
		bundleFiles.add(bundleFile);
	}

	public Resource getNode() {
		return node;
	}

	public String getUuid() {
		return uuid;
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

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public List<Author> getAuthors() {
		return authors;
	}

	public void setAuthors(List<Author> authors) {
		// The list replaces the current one. A null list makes the add and remove methods fail.
		this.authors = authors;
	}

	public List<TELNOVELProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<TELNOVELProperty> properties) {
		this.properties = properties;
	}

	public void addProperty(TELNOVELProperty property) {
		properties.add(property);
	}

	public void removeProperty(TELNOVELProperty property) {
		properties.remove(property);
	}

	public List<String> getKeywords() {
		return keywords;
	}

	public void setKeywords(List<String> keywords) {
		this.keywords = keywords;
	}

	public void addKeyword(String keyword) {
		keywords.add(keyword);
	}

	public void addConceptResource(ConceptResource conceptResource) {
		conceptResources.add(conceptResource);
	}

	public Set<BundleFile> getBundleFiles() {
		return bundleFiles;
	}

	public void setBundleFiles(Set<BundleFile> bundleFiles) {
		this.bundleFiles = bundleFiles;
	}

	public Set<AggregatedResource> getAggregatedResources() {
		return aggregatedResources;
	}

	public void setPrimary(boolean primary) {
		this.primary = primary;
	}
}
