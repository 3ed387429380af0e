package org.telnovel.desktop.data.description.validation;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Represents a signature validation result.
 * <p/>
 * Contains a number of {@link org.telnovel.desktop.data.description.validation.SignaturePair} elements which are the 
 * individual results of comparing elements between two entities.
 * 
 */
public class SignatureResult extends TELNOVELResource {

    private List<SignaturePair> pairList;
    /**
     * Starts at the top level, 3, and is only ever lowered by generateScore, so an empty or null
     * pair list scores 3.
     */
    int level = 3;

    /**
     * Create a new instance of a SignatureValidation result from an InputStream containing RDF data
     */
    public SignatureResult(InputStream in) throws TELNOVELDesktopIOException {
        this(in, null);
    }
    
    /**
     * Create a new instance of a SignatureValidation result from an InputStream containing RDF data
     */
    public SignatureResult(InputStream in, String baseURI) throws TELNOVELDesktopIOException {
        // A null base URI keeps whatever base URI the superclass already holds.
        if (baseURI != null) {
            setBaseURI(baseURI);
        }
        Model model = ModelFactory.createDefaultModel();
        // The root is looked up as baseURI + "metadata.rdf", the same URI that toResource creates.
        model.read(in, null);
        Resource resource = model.getResource(getBaseURI() + "metadata.rdf");
        fromResource(resource);
    }

    /**
     * Creates a new instance of a Signature Result to be populated programmatically
     */
    public SignatureResult() {
        pairList = new ArrayList<SignaturePair>();
    }

    /**
     * Creates a new instance of a Signature Result containing a number of SignaturePair elements.
     * Calculates (and caches) the level of overlap for the whole signature comparison aggregated from
     * the level set for each pair.
     */
    public SignatureResult(List<SignaturePair> pairList) {
        this.pairList = pairList;
        generateScore();
    }

    @Override
    protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
        setPairList(getPairs(resource));
        generateScore();
    }

    @Override
    public Resource toResource(Model model) {
        Resource resource = model.createResource(getBaseURI() + "metadata.rdf");
        for (SignaturePair p : getPairList()) {
            // A pair is filed under outport when its primary side is an OutputPort. The secondary
            // side is checked only when there is no primary, and pairs with neither side go under
            // inport.
            Property type = TELNOVEL.inport;
            if (p.getPrimary() != null) {
                if (p.getPrimary() instanceof OutputPort) {
                    type = TELNOVEL.outport;
                }
            } else if (p.getSecondary() != null) {
                if (p.getSecondary() instanceof OutputPort) {
                    type = TELNOVEL.outport;
                }
            }
            resource.addProperty(type, p.toResource(model));
        }
        return resource;
    }

    public List<SignaturePair> getPairList() {
        return pairList;
    }

    /**
     * Does not recompute the cached level.
     */
    public void setPairList(List<SignaturePair> pairList) {
        this.pairList = pairList;
    }

    /**
     * Looks through each SignaturePair in the list and keeps the lowest
     * matching level.
     */
    private void generateScore() {
        if (pairList != null) {

            // The overall score is that of the weakest pair, e.g. levels 3, 2, 3 give 2. The
            // cached level is never raised, so a later call can only lower it.
            for (SignaturePair pair : pairList) {
                if (pair.getLevel() < level) {
                    level = pair.getLevel();
                }
            }
        }
    }

    /**
     * Gets the cached level score for the signature result.
     */
    public int getLevel() {
        return level;
    }

    private List<SignaturePair> getPairs(Resource resource) throws TELNOVELDesktopIOException {
        List<SignaturePair> pairs = new ArrayList<SignaturePair>();
        // Inport pairs come before outport pairs in the returned list.
        StmtIterator iter = resource.listProperties(TELNOVEL.inport);
        while (iter.hasNext()) {
            Resource r = (Resource) iter.nextStatement().getObject();
            SignaturePair p = new SignaturePair(r);
            pairs.add(p);
        }
        iter = resource.listProperties(TELNOVEL.outport);
        while (iter.hasNext()) {
            Resource r = (Resource) iter.nextStatement().getObject();
            SignaturePair p = new SignaturePair(r);
            pairs.add(p);
        }
        return pairs;
    }
}
