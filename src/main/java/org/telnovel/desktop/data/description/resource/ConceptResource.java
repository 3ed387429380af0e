package org.telnovel.desktop.data.description.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.RDFS;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.SKOS;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A SKOS concept of the catalogue (domain, engine, language, application, task type). Its id is
 * the full concept URI, the concept URI prefix followed by the URL-encoded title; its short id is
 * the last part of that URI, decoded (for example "gwendia").
 */
public abstract class ConceptResource extends TELNOVELResource {

	protected String id;

	protected String title;

	public ConceptResource() {
	}

	public ConceptResource(String title) {
		this.title = title;
	}

	public ConceptResource(Resource resource) throws TELNOVELDesktopIOException {
		super(resource);
	}

	/**
	 * The title is skos:prefLabel, else rdfs:label or dc:title, else the short id.
	 */
	@Override
	protected void fromResource(Resource resource) {
		// The id is taken before the title because the short-id fallback below reads it. A blank
		// node has no URI, so its id is null and its short id is "".
		id = resource.getURI();
		if (resource.getProperty(SKOS.prefLabel) != null) {
			title = resource.getProperty(SKOS.prefLabel).getString();
		} else if (resource.getProperty(RDFS.label) != null) {
			title = resource.getProperty(RDFS.label).getString();
		} else if (resource.getProperty(DC.title) != null) {
			title = resource.getProperty(DC.title).getString();
		} else {
			title = getShortId();
		}
	}

	/**
	 * A reference to the concept, with its label.
	 */
	@Override
	public Resource toResource(Model model) {
		Resource resource = model.createResource(getId());
		if (getTitle() != null) {
			resource.addProperty(SKOS.prefLabel, getTitle());
		}
		return resource;
	}

	/**
	 * The concept as written in a concept catalogue.
	 */
	public Resource toConcept(Model model) {
		Resource resource = model.createResource(getId(), SKOS.Concept);
		if (getTitle() != null) {
			resource.addProperty(SKOS.prefLabel, getTitle());
		}
		return resource;
	}

	/**
	 * The prefix of this kind of concept's URIs; by default the vocabulary namespace followed by
	 * the kind, for example ".../engine/".
	 */
	public String getConceptURI() {
		// For example, a subclass named Engine gives the namespace followed by "engine/".
		return TELNOVEL.getURI() + getClass().getSimpleName().toLowerCase() + "/";
	}

	public String getId() {
		// The id is built from the title once and then cached. For example, the title "Image
		// processing" gives the prefix followed by "Image+processing", because URLEncoder turns
		// spaces into '+'. getShortId decodes it back.
		if (id == null && title != null) {
			try {
				id = getConceptURI() + URLEncoder.encode(title, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this fallback is not expected to run.
				id = getConceptURI() + title.replace(" ", "-");
			}
		}
		return id;
	}

	public String getShortId() {
		String full = getId();
		if (full == null) return "";
		// lastIndexOf returns -1 when there is no '/', so the whole id is taken.
		String shortId = full.substring(full.lastIndexOf('/') + 1);
		try {
			return URLDecoder.decode(shortId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return shortId;
		}
	}

	public String getTitle() {
		return title;
	}

	@Override
	public boolean equals(Object o) {
		// Equality needs the same concrete class, so two kinds of concept with the same URI are
		// not equal. getId may compute and cache the id here.
		if (!(o instanceof ConceptResource) || o.getClass() != getClass()) return false;
		String other = ((ConceptResource) o).getId();
		return getId() == null ? other == null : getId().equals(other);
	}

	@Override
	public int hashCode() {
		return getId() == null ? 0 : getId().hashCode();
	}

	@Override
	public String toString() {
		// Null when the concept was built without a title.
		return title;
	}
}
