/*
 * Holds one title/value pair and round-trips it through RDF. toResource writes a blank node with
 * rdfs:label for the title and rdf:value for the value, and fromResource reads the same two
 * properties back as strings.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Holds a property label and value.
 * Used to construct a name/value object.
 * 
 */
public class TELNOVELProperty extends TELNOVELResource {

    /**
     * Package-private, so classes in this package can read both fields without the getters.
     */
    String title;
    String value;

    public TELNOVELProperty(String title, String value) {
        this.title = title;
        this.value = value;
    }

    public TELNOVELProperty(Resource resource) throws TELNOVELDesktopIOException {
        super(resource);
    }

    public TELNOVELProperty() {
    }

    @Override
    protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
        // Both properties are read as strings, so the resource must carry each one in the form
        // toResource writes it.
        this.title = resource.getProperty(RDFS.label).getString();
        this.value = resource.getProperty(RDF.value).getString();
    }

    @Override
    public Resource toResource(Model model) {
        Resource resource = model.createResource();
        resource.addProperty(RDFS.label, getTitle());
        resource.addProperty(RDF.value, getValue());
        return resource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Joins title and value with a colon, so ("Size", "10") gives Size: 10.
        return getTitle() + ": " + getValue();
    }
}
