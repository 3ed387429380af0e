/*
 * Classifies a workflow by application as a concept resource whose concept URI comes from a shared
 * static field.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.ConceptResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Represents an application.
 * 
 */
public class Application extends ConceptResource {

    /**
     * The domApplication vocabulary URI with a trailing slash; it is public and non-final, so an
     * assignment changes what getConceptURI returns for every Application.
     */
    public static String CONCEPT_URI = TELNOVEL.domApplication.getURI() + "/";

    public Application(Resource resource) throws TELNOVELDesktopIOException {
        super(resource);
    }

    public Application(String title) {
        super(title);
    }

    @Override
    public String getConceptURI() {
        return CONCEPT_URI;
    }
}
