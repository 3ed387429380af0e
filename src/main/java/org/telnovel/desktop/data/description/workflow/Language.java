package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.ConceptResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Represents the language that the WF Bundle uses.
 * <p/>
 * This does not relate to the engine which is used to run the workflow - that is declared
 * separately.
 * 
 */
public class Language extends ConceptResource implements Comparable {

    public Language(Resource resource) throws TELNOVELDesktopIOException {
        super(resource);
    }

    public Language(String title) {
        super(title);
    }

    @Override
    public int compareTo(Object o) {
        // Orders languages alphabetically by their toString text, so any object's string form can
        // be compared against.
        return this.toString().compareTo(o.toString());
    }
}
