package org.telnovel.desktop.data.description.validation;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.UUID;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Describes a matching pair in the signature validation.
 * A signature validation result holds one of these for each compared
 * input and output port.
 * 
 */
public class SignaturePair extends TELNOVELResource {

    private ReferableResource primary;
    private ReferableResource secondary;
    private Integer level = 0;

    public SignaturePair() {
    }

    public SignaturePair(Resource resource) throws TELNOVELDesktopIOException {
        fromResource(resource);
    }

    @Override
    protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
        // The primary side is stored under dc:identifier and the secondary under dc:subject.
        // toResource writes the same two properties, so the two methods must change together.
        // A side typed as an output port is read back as an OutputPort, any other as an InputPort.
        Resource primaryResource = resource.getPropertyResourceValue(DC.identifier);
        if (primaryResource != null) {
            primary = primaryResource.hasProperty(RDF.type, TELNOVEL.outport) ? new OutputPort(primaryResource, baseURI) : new InputPort(primaryResource, baseURI);
        }
        Resource secondaryResource = resource.getPropertyResourceValue(DC.subject);
        if (secondaryResource != null) {
            secondary = secondaryResource.hasProperty(RDF.type, TELNOVEL.outport) ? new OutputPort(secondaryResource, baseURI) : new InputPort(secondaryResource, baseURI);
        }
        // The match level is read back from the dc:relation literal that toResource writes, and
        // the cast expects that literal to hold an Integer.
        Literal literal = resource.getProperty(DC.relation).getLiteral();
        level = (Integer)literal.getValue();
    }

    @Override
    public Resource toResource(Model model) {
        // Each call mints a new random URI, so writing the same pair twice yields two distinct
        // resources.
        Resource resource = model.createResource(baseURI + UUID.randomUUID().toString());
        if (primary != null) {
            primary.toResource(model);
            resource.addProperty(DC.identifier, primary.toReference(model, baseURI));
        }
        if (secondary != null) {
            secondary.toResource(model);
            resource.addProperty(DC.subject, secondary.toReference(model, baseURI));
        }        
        resource.addLiteral(DC.relation, level);
        return resource;
    }

    public ReferableResource getPrimary() {
        return primary;
    }

    public void setPrimary(ReferableResource primary) {
        this.primary = primary;
        // Prefixes the id of the passed port itself, e.g. "a" becomes "primary-a", and listDetails
        // strips it again. Setting the same port twice gives "primary-primary-a". The level is
        // recalculated on every set.
        this.primary.setId("primary-" + primary.getId());
        setLevel();
    }

    public ReferableResource getSecondary() {
        return secondary;
    }

    public void setSecondary(ReferableResource secondary) {
        this.secondary = secondary;
        this.secondary.setId("secondary-" + secondary.getId());
        setLevel();
    }

    public Integer getLevel() {
        return level;
    }

    /**
     * 0: a side is missing, 1: both present, 2: same data type, 3: same data type and title.
     */
    public void setLevel() {
        if (this.primary == null || this.secondary == null) {
            this.level = 0;
            //one or more null
        } else {
            this.level = 1;
            if (primary.getDataType().equals(secondary.getDataType())) {
                this.level = 2;
                if (primary.getTitle().equals(secondary.getTitle())) {
                    this.level = 3;
                }
            }
        }
    }

    /**
     * Seven cells: primary id, title and data type, then the level, then the secondary id, title
     * and data type. Cells for a missing side stay null.
     */
    public Object[] listDetails() {
        Object[] details = new Object[7];
        if (getPrimary() != null) {
            details[0] = getPrimary().getId().replace("primary-", "");
            details[1] = getPrimary().getTitle();
            details[2] = getPrimary().getDataType();
        }
        details[3] = getLevel();
        if (getSecondary() != null) {
            details[4] = getSecondary().getId().replace("secondary-", "");
            details[5] = getSecondary().getTitle();
            details[6] = getSecondary().getDataType();
        }
        return details;
    }
}
