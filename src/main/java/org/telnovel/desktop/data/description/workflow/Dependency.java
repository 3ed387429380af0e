/*
 * Models a dependency that can hold child dependencies, forming a tree. toResource writes the node
 * through ReferableResource and then links each child under telnovel:dependency. getDependency
 * searches the tree by id. Both constructors start with an empty child list.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import java.util.ArrayList;
import java.util.List;

import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A reference to a dependency meta-information element used to describe or refer to a dependency.
 * <p/>
 * Dependencies may contain nested dependencies, forming a hierarchical structure.
 * 
 */
public class Dependency extends ReferableResource {

    private List<Dependency> dependencies;

    public Dependency(Resource resource, String baseURI) throws TELNOVELDesktopIOException {
        super(resource, baseURI);
        setResourceType(ReferableResource.ResourceType.DEPENDENCY);
        dependencies = new ArrayList<Dependency>();
    }

    public Dependency(String id) {
        super(id);
        setResourceType(ReferableResource.ResourceType.DEPENDENCY);
        dependencies = new ArrayList<Dependency>();
    }

    @Override
    public Resource toResource(Model model, String baseURI) {
        Resource dependency = super.toResource(model, baseURI);
        for (Dependency d : dependencies) {
            // Nested dependencies are written with the one-argument toResource and linked under
            // telnovel:dependency.
            dependency.addProperty(TELNOVEL.dependency, d.toResource(model));
        }
        return dependency;
    }

    @Override
    public Object[] listDetails() {
        // Five slots, as in the ports, but here the datatype sits at index 2 and the description
        // at 3, leaving index 4 null.
        Object[] details = new Object[5];
        details[0] = getId();
        details[1] = getTitle();
        details[2] = DataUtils.getDatatype(this);
        details[3] = getDescription();
        return details;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    /**
     * Stores the given list as is; toResource and getDependency iterate it, so it must not be
     * null.
     */
    public void setDependencies(List<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    /**
     * Depth-first search: this node is tested first, then each child subtree in list order. For A
     * with child B holding C, getDependency("C") on A fails at A, recurses into B and returns C. A
     * hit is searched twice, once to test it and once to return it.
     */
    public Dependency getDependency(String id) {
        if (getId().equals(id)) {
            return this;
        } else {
            for (Dependency d : getDependencies()) {
                if (d.getDependency(id) != null) {
                    return d.getDependency(id);
                }
            }
        }
        return null;
    }
}
