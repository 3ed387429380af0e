/*
 * Maps a person author between an RDF description and a name plus an optional email. fromResource
 * reads the name through a chain of fallbacks and the email from a mailto URI. toResource writes a
 * FOAF person with foaf:name and, when an email is set, foaf:mbox. getNullEmail substitutes a
 * placeholder, so toString and listDetails never show a null email.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.Serializable;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.FOAF;

/**
 * An Author meta-information element used to describe or refer to a user/person author.
 * <p/>
 * Contains an email address and associated name.
 * 
 */
public class Author extends TELNOVELResource implements Serializable {

    private String name;
    private String email;

    public Author(Resource resource) throws TELNOVELDesktopIOException {
        super(resource);
    }

    public Author(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public Author() {
        this(null, null);
    }

    @Override
    protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
        // The name comes from foaf:name, then foaf:title, then a scan of every property. In the
        // scan each literal overwrites name, so the last literal read wins, and each mailto
        // resource sets email. Only this last branch throws when no name is found.
        if (resource.getProperty(FOAF.name) != null) {
            name = resource.getProperty(FOAF.name).getString();
        } else if (resource.getProperty(FOAF.title) != null) {
            name = resource.getProperty(FOAF.title).getString();
        } else {
            StmtIterator iter = resource.listProperties();
            while (iter.hasNext()) {
                RDFNode node = iter.nextStatement().getObject();
                if (node.isLiteral()) {
                    name = node.asLiteral().getString();
                } else if (node.isResource()) {
                    String uri = node.asResource().getURI();
                    if (uri != null && uri.startsWith("mailto:")) {
                        email = uri.replace("mailto:", "");
                    }
                }
            }
            if (name == null) {
                throw new TELNOVELDesktopIOException("Could not find name property", "Author");
            }
        }
        if (resource.getPropertyResourceValue(FOAF.mbox) != null) {
            email = resource.getPropertyResourceValue(FOAF.mbox).getURI().replace("mailto:", "");
        }
    }

    @Override
    public Resource toResource(Model model) {
        // createResource with a type yields a blank node typed foaf:Person. The email is written
        // back as a mailto URI resource, matching what fromResource strips.
        Resource person = model.createResource(FOAF.Person);
        person.addProperty(FOAF.name, getName());
        if (getEmail() != null) {
            Resource email = model.createResource("mailto:" + getEmail());
            person.addProperty(FOAF.mbox, email);
        }
        return person;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns n/a for a missing email, so an Author named Ann with no email prints as Ann (n/a).
     */
    public String getNullEmail() {
        if (email == null) {
            return "n/a";
        } else {
            return email;
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return getName() + " (" + getNullEmail() + ")";
    }

    public String[] listDetails() {
        String[] details = new String[2];
        details[0] = getName();
        details[1] = getNullEmail();
        return details;
    }
}
