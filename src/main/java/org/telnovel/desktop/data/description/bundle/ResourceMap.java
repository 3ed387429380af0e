/*
 * Represents an OAI-ORE resource map and moves it between Jena RDF and Java fields. The
 * InputStream constructor finds the first resource carrying ore:describes, sets the base URI by
 * removing "rem/root" from that resource's URI, and calls fromResource. fromResource sorts each
 * aggregated item into a primary, secondary or tertiary group. toResource writes a map either from
 * an AggregatedResource given to the constructor or from the groups read earlier, and returns null
 * when it has neither. Missing title, id, creation date and author are filled in during export and
 * stay set on the object.
 */
package org.telnovel.desktop.data.description.bundle;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.FOAF;
import org.telnovel.desktop.data.util.vocab.ORE;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * This class represents an OAI-ORE Resource Map.
 * 
 */
public class ResourceMap extends TELNOVELResource {

	private String title;

	private String id;

	private Date created;

	private Author author;

	// main aggregated resource (ore:aggregates, without its own resource map)
	private Resource primaryAggregation;

	// ore:aggregates (other aggregations)
	private List<Resource> secondaryAggregations;

	/**
	 * Resources that the secondary aggregations name through ore:isDescribedBy.
	 */
	private List<Resource> secondaryResourceMaps;

	/**
	 * Aggregated items typed as bundle file, input file, definition or foaf image.
	 */
	private ArrayList<Resource> tertiaryAggregations;

	/**
	 * A single rdf:type value of the primary aggregation, as returned by getPropertyResourceValue.
	 */
	private RDFNode primaryType;

	private AggregatedResource aggregatedResource;

	public ResourceMap() {
		init();
	}

	public ResourceMap(AggregatedResource aggregatedResource) {
		this.aggregatedResource = aggregatedResource;
		init();
	}

	/**
	 * This constructor does not call init itself; fromResource creates the lists when it runs.
	 */
	public ResourceMap(Resource resource) throws TELNOVELDesktopIOException {
		super(resource);
	}

	private void init() {
		this.secondaryAggregations = new ArrayList<Resource>();
		this.secondaryResourceMaps = new ArrayList<Resource>();
		this.tertiaryAggregations = new ArrayList<Resource>();
	}

	@Override
	protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
		// init runs first so that lists from an earlier read are replaced rather than appended to.
		init();

		if (resource.getProperty(DCTerms.created) != null) {
			try {
				// An unparsable timestamp falls back to the current time instead of failing the
				// read; a missing dc:created leaves created null.
				created = DataUtils.xmlTimestampToDate(resource.getProperty(DCTerms.created).getString());
			} catch (Exception e) {
				created = new Date();
				System.out.println("Date read Failed");
			}
		}

		if (resource.getProperty(DC.identifier) != null) {
			id = resource.getProperty(DC.identifier).getString();
		}

		if (resource.getProperty(DC.title) != null) {
			title = resource.getProperty(DC.title).getString();
		}

		try {
			// A creator that cannot be turned into an Author leaves author null, and the read
			// continues.
			author = getAuthor(resource);
		} catch (TELNOVELDesktopIOException e) {
			e.printStackTrace();
		}

		Resource aggregation = resource.getPropertyResourceValue(ORE.describes);

		StmtIterator iter = aggregation.listProperties(ORE.aggregates);
		while (iter.hasNext()) {
			Resource r = (Resource) iter.nextStatement().getObject();

			// The type checks run first, so a typed file that also has ore:isDescribedBy still
			// counts as tertiary. Any other item with ore:isDescribedBy is secondary, and
			// everything else is primary. If several items are primary, the last one iterated
			// wins.
			if (r.hasProperty(RDF.type, TELNOVEL.bundlefile) || r.hasProperty(RDF.type, TELNOVEL.inputfile)
			        || r.hasProperty(RDF.type, TELNOVEL.definition) || r.hasProperty(RDF.type, FOAF.img)) {
				tertiaryAggregations.add(r);
			} else if (r.hasProperty(ORE.isDescribedBy)) {
				secondaryAggregations.add(r);

				// Only resource-valued ore:isDescribedBy objects are added here, so
				// secondaryResourceMaps can be shorter than secondaryAggregations.
				if (r.getPropertyResourceValue(ORE.isDescribedBy) != null) {
					secondaryResourceMaps.add(r.getPropertyResourceValue(ORE.isDescribedBy));
				}
			} else {
				primaryAggregation = r;
				primaryType = r.getPropertyResourceValue(RDF.type);
			}
		}
	}

	protected Author getAuthor(Resource resource) throws TELNOVELDesktopIOException {
		Resource r = resource.getPropertyResourceValue(DC.creator);
		if (r != null) {
			try {
				return new Author(r);
			} catch (TELNOVELDesktopIOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * URIs under the default bundle prefix are moved onto this map's base. For example, with base
	 * B, the default prefix followed by a/b becomes B followed by a/b. Other URIs pass through
	 * unchanged, and so does everything when the base is the default prefix itself.
	 */
	private String adjustURI(String uri) {

		if (getBaseURI().equals("http://telnovel-workflow/bundle/")) {
			return uri;
		} else if (uri.startsWith("http://telnovel-workflow/bundle/")) {
			return getBaseURI() + uri.substring("http://telnovel-workflow/bundle/".length());
		} else {
			return uri;
		}
	}

	@Override
	public Resource toResource(Model model) {
		// build the map from the aggregated resource when one is set
		if (this.aggregatedResource != null) {

			// The aggregated resource is named by its filename and typed with its own node.
			Resource aggregatedResourceResource = model.createResource(aggregatedResource.getFilename());
			aggregatedResourceResource.addProperty(RDF.type, aggregatedResource.getNode());

			// These defaults are written into this object's fields, so a second export reuses the
			// same title, id and date.
			if (getTitle() == null) {
				setTitle("Resource Map for " + aggregatedResource.getTitle());
			}

			if (getId() == null) {
				setId(UUID.randomUUID().toString());
			}

			if (getCreated() == null) {
				setCreated(new Date());
			}

			if (author == null) {
				author = new Author("TELNOVEL Desktop", null);
			}

			for (Author a : aggregatedResource.getAuthors()) {
				aggregatedResourceResource.addProperty(DC.creator, a.toResource(model));
			}

			if (aggregatedResource.getCreated() != null) {
				aggregatedResourceResource.addProperty(DCTerms.created,
				        DataUtils.dateToXmlTimestamp(aggregatedResource.getCreated()));
			} else {
				aggregatedResourceResource.addProperty(DCTerms.created, DataUtils.dateToXmlTimestamp(new Date()));
			}

			// Here the aggregation URI uses the aggregated resource's base URI and uuid; the other
			// branch uses this map's base URI and id.
			Resource aggregatedResourceAggregation = model.createResource(aggregatedResource.getBaseURI() + "aggr/"
			        + aggregatedResource.getUuid());
			aggregatedResourceAggregation.addProperty(RDF.type, ORE.Aggregation);
			aggregatedResourceAggregation.addProperty(ORE.aggregates, aggregatedResourceResource);

			for (BundleFile b : aggregatedResource.getBundleFiles()) {
				if (b != null) {
					aggregatedResourceAggregation.addProperty(ORE.aggregates,
					        b.toResource(model, aggregatedResource.getBaseURI()));
				}
			}

			for (AggregatedResource c : aggregatedResource.getAggregatedResources()) {
				if (c != null) {

					// Each child is represented by its metadata.rdf resource under its uuid,
					// linked by ore:isDescribedBy to its resourceMap.rdf URI.
					Resource bundleFileResource = model.createResource(aggregatedResource.getBaseURI()
					        + c.getUuid() + "/" + "metadata.rdf");

					Property p = model.createProperty(aggregatedResource.getBaseURI()
					        + c.getUuid() + "/" + "resourceMap.rdf");

					bundleFileResource.addProperty(ORE.isDescribedBy, p);

					aggregatedResourceAggregation.addProperty(ORE.aggregates, bundleFileResource);
				}
			}

			Resource resourceMapResource = model.createResource(aggregatedResource.getBaseURI() + "rem/root");
			resourceMapResource.addProperty(RDF.type, ORE.ResourceMap);
			resourceMapResource.addProperty(ORE.describes, aggregatedResourceAggregation);

			if (getId() != null) {
				resourceMapResource.addProperty(DC.identifier, getId());
			}

			if (getTitle() != null) {
				resourceMapResource.addProperty(DC.title, getTitle());
			}

			if (getCreated() != null) {
				resourceMapResource.addProperty(DCTerms.created, DataUtils.dateToXmlTimestamp(getCreated()));
			} else {
				resourceMapResource.addProperty(DCTerms.created, DataUtils.dateToXmlTimestamp(new Date()));
			}

			if (author != null) {
				resourceMapResource.addProperty(DC.creator, author.toResource(model));
			}

			return resourceMapResource;
		} else if (primaryAggregation != null) {
			Resource aggregatedResourceResource = primaryAggregation;
			// ResourceUtils.renameResource rewrites the statements about the resource in its own
			// model under the adjusted URI and returns the renamed resource, which is the one
			// aggregated here.
			aggregatedResourceResource = ResourceUtils.renameResource(aggregatedResourceResource,
			        adjustURI(aggregatedResourceResource.getURI()));

			if (getTitle() == null) {
				setTitle("Resource Map for "
				        + aggregatedResourceResource.getProperty(DC.title).getString());
			}

			if (getId() == null) {
				setId(UUID.randomUUID().toString());
			}

			if (getCreated() == null) {
				setCreated(new Date());
			}

			if (author == null) {
				author = new Author("TELNOVEL Desktop", null);
			}

			// This URI depends on getId, which the step above has already set.
			Resource aggregatedResourceAggregation = model.createResource(getBaseURI() + "aggr/" + getId());
			aggregatedResourceAggregation.addProperty(RDF.type, ORE.Aggregation);
			aggregatedResourceAggregation.addProperty(ORE.aggregates, aggregatedResourceResource);

			for (Resource r : secondaryAggregations) {
				// Reassigning r changes only the loop variable; secondaryAggregations still holds
				// the resources under their old URIs.
				r = ResourceUtils.renameResource(r, adjustURI(r.getURI()));
				aggregatedResourceAggregation.addProperty(ORE.aggregates, r);
			}

			for (Resource r : tertiaryAggregations) {
				r = ResourceUtils.renameResource(r, adjustURI(r.getURI()));
				aggregatedResourceAggregation.addProperty(ORE.aggregates, r);
			}

			// The map is always written at the base URI followed by rem/root, the suffix the
			// InputStream constructor strips to recover the base.
			Resource resourceMapResource = model.createResource(getBaseURI() + "rem/root");
			resourceMapResource.addProperty(RDF.type, ORE.ResourceMap);
			resourceMapResource.addProperty(ORE.describes, aggregatedResourceAggregation);

			if (getId() != null) {
				resourceMapResource.addProperty(DC.identifier, getId());
			}

			if (getTitle() != null) {
				resourceMapResource.addProperty(DC.title, getTitle());
			}

			if (getCreated() != null) {
				resourceMapResource.addProperty(DCTerms.created, DataUtils.dateToXmlTimestamp(getCreated()));
			} else {
				resourceMapResource.addProperty(DCTerms.created, DataUtils.dateToXmlTimestamp(new Date()));
			}

			if (author != null) {
				resourceMapResource.addProperty(DC.creator, author.toResource(model));
			}

			return resourceMapResource;
		} else {
			return null;
		}
	}

	/**
	 * Throws when no resource carries ore:describes; when several do, only the first one returned
	 * by the iterator is used.
	 */
	public ResourceMap(InputStream in) throws TELNOVELDesktopIOException {
		// parse InputStream and turn into resource
		Model model = ModelFactory.createDefaultModel();
		model.read(in, null);
		ResIterator iterator = model.listResourcesWithProperty(ORE.describes);

		if (!iterator.hasNext()) {
			throw new TELNOVELDesktopIOException(null, "No Resource Map resource found", "");
		}

		// The base URI must be set before fromResource runs, since toResource later relies on it
		// through adjustURI and the generated URIs.
		Resource resourceMapResource = iterator.nextResource();

		// set baseURI
		setBaseURI(resourceMapResource.getURI().replace("rem/root", ""));

		// call fromResource with the Resource.
		fromResource(resourceMapResource);
	}

	public RDFNode getPrimaryType() {
		return primaryType;
	}

	public void setPrimaryType(RDFNode primaryType) {
		this.primaryType = primaryType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Author getAuthor() {
		return author;
	}

	public Resource getPrimaryAggregation() {
		return primaryAggregation;
	}

	public List<Resource> getSecondaryAggregations() {
		return secondaryAggregations;
	}

	public List<Resource> getSecondaryResourceMaps() {
		return secondaryResourceMaps;
	}

	public List<Resource> getTertiaryAggregations() {
		return tertiaryAggregations;
	}

	/**
	 * Returns the primary, then secondary, then tertiary aggregations; getAllResources adds the
	 * secondary resource maps after the secondaries, and getAllNonPrimaryResources leaves out the
	 * primary.
	 */
	public List<Resource> getAllAggregations() {
		List<Resource> resources = new ArrayList<Resource>();

		if (primaryAggregation != null) {
			resources.add(primaryAggregation);
		}

		resources.addAll(secondaryAggregations);
		resources.addAll(tertiaryAggregations);

		return resources;
	}

	public List<Resource> getAllResources() {
		List<Resource> resources = new ArrayList<Resource>();

		if (primaryAggregation != null) {
			resources.add(primaryAggregation);
		}

		resources.addAll(secondaryAggregations);
		resources.addAll(secondaryResourceMaps);
		resources.addAll(tertiaryAggregations);

		return resources;
	}

	public List<Resource> getAllNonPrimaryResources() {
		List<Resource> resources = new ArrayList<Resource>();

		resources.addAll(secondaryAggregations);
		resources.addAll(secondaryResourceMaps);
		resources.addAll(tertiaryAggregations);

		return resources;
	}
}
