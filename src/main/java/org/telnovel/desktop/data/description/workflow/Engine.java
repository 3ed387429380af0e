/*
 * Names the engine or tool that runs a workflow as a concept resource, and orders engines by their
 * text form.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.ConceptResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Represents the execution engine or tool used to execute a workflow.
 * 
 */
public class Engine extends ConceptResource implements Comparable {

    public Engine(Resource resource) throws TELNOVELDesktopIOException {
        super(resource);
    }

    public Engine(String title) {
        super(title);
    }

    @Override
    public int compareTo(Object o) {
        // Case-sensitive lexical comparison of the two toString results, so any object with the
        // same string compares as 0.
        return this.toString().compareTo(o.toString());
    }
}
