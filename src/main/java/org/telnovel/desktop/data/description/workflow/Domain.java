package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.telnovel.desktop.data.description.resource.ConceptResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Represents an application domain to classify a workflow type.
 * Domains may be nested and exist under a particular parent.  Here a
 * domain can only belong to one parent.
 * 
 */
public class Domain extends ConceptResource {

    private Domain parent;
    private List<Domain> subDomains;
    private boolean editable = false;
    public static String CONCEPT_URI = TELNOVEL.domDomain.getURI() + "/";

    public Domain(Resource resource) throws TELNOVELDesktopIOException {
        super(resource);
    }

    public Domain(String title) {
        // Domains created locally are editable; ones read from RDF are not.
        this.title = title;
        subDomains = new ArrayList<Domain>();
        editable = true;
    }

    @Override
    protected void fromResource(Resource resource) {
        super.fromResource(resource);
        // Sub-domains are not read from the resource, so the list always starts empty here.
        subDomains = new ArrayList<Domain>();
        editable = false;
    }

    @Override
    public Resource toConcept(Model model) {
        Resource resource = super.toConcept(model);
        for (Domain d : subDomains) {
            resource.addProperty(TELNOVEL.domain, d.toConcept(model));
        }
        return resource;
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public String getId() {
        // The id is built from the parent chain on first use and then cached, so later title or
        // parent changes do not alter it.
        if (id == null) {
            id = buildPath().toString();
        }
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Domain> getSubDomains() {
        return subDomains;
    }

    public void setSubDomains(List<Domain> subDomains) {
        this.subDomains = subDomains;
    }

    public Domain getParent() {
        return parent;
    }

    public void setParent(Domain parent) {
        this.parent = parent;
    }

    /**
     * Finds this domain or one of its subdomains whose id or short id matches the given url.
     */
    public Domain returnDomain(String url) {
        String check = getId();
        try {
            // buildPath URL-encodes the id; the decoded id is compared too.
            check = URLDecoder.decode(check, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Matches on the full id, decoded or as stored (a URI read from RDF), or the short id, all
        // ignoring case. Children are then searched depth-first.
        if (check.equalsIgnoreCase(url) || getId().equalsIgnoreCase(url) || getShortId().toLowerCase().equalsIgnoreCase(url.toLowerCase())) {
            return this;
        } else {
            for (Domain d : subDomains) {
                Domain result = d.returnDomain(url);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }
    }

    public StringBuffer buildPath() {
        StringBuffer sb = new StringBuffer();
        if (parent != null) {
            // Reuses the parent's cached id if set, otherwise builds the parent's path
            // recursively. A root starts from the concept URI, e.g. root "Life Science" with child
            // "Bio" gives CONCEPT_URI + "Life+Science/Bio".
            if (getParent().id != null) {
                sb.append(getParent().id);
            } else {
                sb.append(getParent().buildPath());
            }
            sb.append("/");
        } else {
            sb.append(getConceptURI());
        }
        String name;
        try {
            name = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            name = title.replace(" ", "-");
        }
        sb.append(name);
        return sb;

    }

    @Override
    public String getConceptURI() {
        return CONCEPT_URI;
    }

    public void merge(Domain remoteDomain) {
        for (Domain remoteSubDomain : remoteDomain.getSubDomains()) {
            // Each remote sub-domain is matched anywhere in this subtree, this domain included. A
            // match is merged recursively; otherwise the remote domain is attached as is.
            String check = remoteSubDomain.getId();

            try {
                check = URLDecoder.decode(check, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Domain subDomain = returnDomain(check);
            if (subDomain != null) {
                // if local subdomain exists
                subDomain.merge(remoteSubDomain);
            } else {
                subDomains.add(remoteSubDomain);
            }

        }
    }
}
