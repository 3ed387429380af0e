/*
 * Holds the vocabulary concepts and converts them to and from a Jena RDF model: languages,
 * engines, applications, task types, a domain tree, and a fixed list of XSD simple types. Loading
 * goes through initFromFile, initFromStream or initFromModel, each ending in readModel. readModel
 * looks up one fixed concept resource per category and reads the members of the collection
 * attached to it. toModel builds a fresh model with the same shape and stores it in the model
 * field, replacing the previous one. merge appends another instance's entries that are not already
 * present, judged by equals, and merges the domain trees.
 */
package org.telnovel.desktop.data.description.bundle;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.description.workflow.Engine;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;
import org.telnovel.desktop.data.util.vocab.SKOS;
import org.telnovel.desktop.data.util.vocab.XSDDataType;

/**
 * This class represents the SKOS concepts that are part of the TELNOVEL Vocabulary
 * 
 */
public class Concepts {

	private List<Language> languages;

	private List<Engine> engines;

	private List<Application> applications;

	private List<Tasktype> tasktypes;

	private List<XSDDataType> xsdTypes;

	private Domain domain;

	/**
	 * Model the concepts were read from, or the one last built by toModel; initFromModel and every
	 * toModel call replace it.
	 */
	private Model model;

	public Concepts() {
		model = ModelFactory.createDefaultModel();
		this.languages = new ArrayList<Language>();
		this.engines = new ArrayList<Engine>();
		this.applications = new ArrayList<Application>();
		this.tasktypes = new ArrayList<Tasktype>();
		this.domain = new Domain("root");
		// XSD types never come from a model; they are filled once here, and readModel leaves them
		// untouched.
		setXsdTypes(initXSDDatatypes());
	}

	public void initFromFile(File file) throws TELNOVELDesktopIOException, FileNotFoundException {
		InputStream in = new FileInputStream(file);
		initFromStream(in);
	}

	public void initFromStream(InputStream in) throws TELNOVELDesktopIOException {
		// Jena adds the parsed statements to the current model, so a second initFromStream call,
		// or one after initFromModel, reads concepts from the union of everything read so far.
		model.read(in, null);
		readModel();
	}

	public void initFromModel(Model model) throws TELNOVELDesktopIOException {
		this.model = model;
		readModel();
	}

	/**
	 * A null model leaves every field as it was. Engines and languages are reached through
	 * skos:narrowerTransitive, applications and task types through skos:narrower, matching how
	 * toModel writes them. The placeholder root domain from the constructor is replaced only after
	 * all other categories have been read.
	 */
	private void readModel() throws TELNOVELDesktopIOException {
		if (model != null) {
			Domain root = new Domain(model.getResource(TELNOVEL.domain.getURI()));
			root.setSubDomains(getDomainsFromResource(model.getResource(TELNOVEL.domain.getURI())));
			setEngines(getEnginesFromResource(model.getResource(TELNOVEL.engine.getURI())));
			setLanguages(getLanguagesFromResource(model.getResource(TELNOVEL.language.getURI())));
			setApplications(getApplicationsFromResource(model.getResource(TELNOVEL.application.getURI())));
			setTasktypes(getTasktypesFromResource(model.getResource(TELNOVEL.tasktype.getURI())));
			setDomain(root);
		}
	}

	/**
	 * Each category becomes a concept with one skos:Collection whose skos:member values are the
	 * items' own concepts. The linking property per category is the same one the matching reader
	 * follows, so a model written here can be read back by initFromModel.
	 */
	public Model toModel() {
		model = ModelFactory.createDefaultModel();
		model.setNsPrefix("skos", "http://www.w3.org/2004/02/skos/core#");

		Resource engine = model.createResource(TELNOVEL.engine.getURI(), SKOS.Concept);
		// createResource with only a type makes a blank node typed as a collection, so the
		// collection is reachable only through its parent concept.
		Resource engineCollection = model.createResource(SKOS.Collection);

		for (Engine e : getEngines()) {
			engineCollection.addProperty(SKOS.member, e.toConcept(model));
		}

		engine.addProperty(SKOS.narrowerTransitive, engineCollection);

		Resource language = model.createResource(TELNOVEL.language.getURI(), SKOS.Concept);
		Resource languageCollection = model.createResource(SKOS.Collection);

		for (Language l : getLanguages()) {
			languageCollection.addProperty(SKOS.member, l.toConcept(model));
		}

		language.addProperty(SKOS.narrowerTransitive, languageCollection);

		Resource tasktype = model.createResource(TELNOVEL.tasktype.getURI(), SKOS.Concept);
		Resource tasktypeCollection = model.createResource(SKOS.Collection);

		for (Tasktype t : getTasktypes()) {
			tasktypeCollection.addProperty(SKOS.member, t.toConcept(model));
		}

		tasktype.addProperty(SKOS.narrower, tasktypeCollection);

		Resource application = model.createResource(TELNOVEL.application.getURI(), SKOS.Concept);
		Resource applicationCollection = model.createResource(SKOS.Collection);

		for (Application a : getApplications()) {
			applicationCollection.addProperty(SKOS.member, a.toConcept(model));
		}

		application.addProperty(SKOS.narrower, applicationCollection);

		Resource domain = model.createResource(TELNOVEL.domain.getURI(), SKOS.Concept);		

		// Direct sub-domains are linked with TELNOVEL.domain, the property getDomainsFromResource
		// walks. The prefLabel is added inside the loop, but a Jena model holds each identical
		// statement once, so the label appears once when there is at least one sub-domain and not
		// at all when there is none.
		for (Domain d : getDomain().getSubDomains()) {
			domain.addProperty(SKOS.prefLabel, "Root Domain");
			domain.addProperty(TELNOVEL.domain, d.toConcept(model));
		}

		return model;
	}

	public List<Language> getLanguages() {
		return languages;
	}

	/**
	 * A HashSet drops repeated short ids and keeps no order, unlike the sorted list it is built
	 * from.
	 */
	public Set<String> getLanguagesAsStrings() {
		Set<String> languageStrs = new HashSet<String>();

		for (Language l : languages) {
			languageStrs.add(l.getShortId());
		}

		return languageStrs;
	}

	/**
	 * The list object itself is stored, so later merge calls append to the caller's list.
	 */
	public void setLanguages(List<Language> languages) {
		this.languages = languages;
	}

	public List<Engine> getEngines() {
		return engines;
	}

	public Set<String> getEnginesAsStrings() {
		Set<String> engineStrs = new HashSet<String>();

		for (Engine e : engines) {
			engineStrs.add(e.getShortId());
		}

		return engineStrs;
	}

	public void setEngines(List<Engine> engines) {
		this.engines = engines;
	}

	public void setApplications(List<Application> applications) {
		this.applications = applications;
	}

	public List<Application> getApplications() {
		return applications;
	}

	public List<Tasktype> getTasktypes() {
		return tasktypes;
	}

	public void setTasktypes(List<Tasktype> tasktypes) {
		this.tasktypes = tasktypes;
	}

	public List<XSDDataType> getXsdTypes() {
		return xsdTypes;
	}

	public void setXsdTypes(List<XSDDataType> xsdTypes) {
		this.xsdTypes = xsdTypes;
	}

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}

	private ArrayList<Language> getLanguagesFromResource(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<Language> languages = new ArrayList<Language>();

		Resource languageCollection = resource.getPropertyResourceValue(SKOS.narrowerTransitive);

		StmtIterator iter = languageCollection.listProperties(SKOS.member);
		while (iter.hasNext()) {
			// The member object is turned back into a resource of this model through its string
			// form, which for a URI node is its URI.
			Resource languageResource = model.getResource(iter.nextStatement().getObject().toString());
			Language language = new Language(languageResource);
			languages.add(language);
		}

		// Languages and engines are sorted by their natural order; applications and task types
		// below keep the order in which Jena's iterator returns the statements.
		Collections.sort(languages);
		return languages;
	}

	private ArrayList<Engine> getEnginesFromResource(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<Engine> engines = new ArrayList<Engine>();

		Resource engineCollection = resource.getPropertyResourceValue(SKOS.narrowerTransitive);

		StmtIterator iter = engineCollection.listProperties(SKOS.member);
		while (iter.hasNext()) {
			Resource engineResource = model.getResource(iter.nextStatement().getObject().toString());
			Engine engine = new Engine(engineResource);
			engines.add(engine);
		}

		Collections.sort(engines);
		return engines;
	}

	private ArrayList<Application> getApplicationsFromResource(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<Application> applications = new ArrayList<Application>();

		Resource applicationCollection = resource.getPropertyResourceValue(SKOS.narrower);

		StmtIterator iter = applicationCollection.listProperties(SKOS.member);
		while (iter.hasNext()) {
			Resource applicationResource = model.getResource(iter.nextStatement().getObject().toString());
			Application application = new Application(applicationResource);
			applications.add(application);
		}

		// Left unsorted, so the order follows the statement iteration.
		return applications;
	}

	private ArrayList<Tasktype> getTasktypesFromResource(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<Tasktype> tasktypes = new ArrayList<Tasktype>();

		Resource tasktypeCollection = resource.getPropertyResourceValue(SKOS.narrower);

		StmtIterator iter = tasktypeCollection.listProperties(SKOS.member);
		while (iter.hasNext()) {
			Resource tasktypeResource = model.getResource(iter.nextStatement().getObject().toString());
			Tasktype tasktype = new Tasktype(tasktypeResource);
			tasktypes.add(tasktype);
		}

		return tasktypes;
	}

	/**
	 * Walks TELNOVEL.domain links depth first; each child's own links become its sub-domains. A
	 * literal object fails the cast, and a cycle of links recurses without end.
	 */
	private ArrayList<Domain> getDomainsFromResource(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<Domain> domains = new ArrayList<Domain>();

		StmtIterator iter = resource.listProperties(TELNOVEL.domain);
		while (iter.hasNext()) {
			Resource r = (Resource) iter.nextStatement().getObject();
			Domain d = new Domain(r);
			StmtIterator subDomainIter = r.listProperties(TELNOVEL.domain);

			// A child with no links of its own skips the recursive call, so the recursion depth
			// equals the length of the longest link chain.
			if (subDomainIter.hasNext()) {
				d.setSubDomains(getDomainsFromResource(r));
			}

			domains.add(d);
		}

		return domains;
	}

	/**
	 * The simple types are copied into a new list so they can be sorted without touching what
	 * getSimpleTypes returned.
	 */
	private ArrayList<XSDDataType> initXSDDatatypes() {
		ArrayList<XSDDataType> xsdTypes = new ArrayList<XSDDataType>();

		for (XSDDataType m : XSDDataType.getSimpleTypes()) {
			xsdTypes.add(m);
		}

		Collections.sort(xsdTypes);
		return xsdTypes;
	}

	/**
	 * Duplicates are found with contains, so each type's equals decides them. For example, local
	 * engines A, B merged with remote B, C give A, B, C. New entries are appended at the end, so
	 * lists sorted when read lose that order. The domain trees are merged by Domain.merge.
	 */
	public void merge(Concepts remoteConcepts) {
		for (Application application : remoteConcepts.getApplications()) {
			if (!applications.contains(application)) {
				applications.add(application);
			}
		}

		for (Engine engine : remoteConcepts.getEngines()) {
			if (!engines.contains(engine)) {
				engines.add(engine);
			}
		}

		for (Language language : remoteConcepts.getLanguages()) {
			if (!languages.contains(language)) {
				languages.add(language);
			}
		}

		for (Tasktype tasktype : remoteConcepts.getTasktypes()) {
			if (!tasktypes.contains(tasktype)) {
				tasktypes.add(tasktype);
			}
		}

		domain.merge(remoteConcepts.getDomain());
	}

}
