/*
 * Represents a workflow input parameter as a ReferableResource tagged INPORT, and lists its fields
 * for display. SignaturePair builds one for any compared side not typed telnovel:outport.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * A reference to an incoming (input) data parameter used to provide a particular parameter type to a WF Bundle.
 * 
 */
public class InputPort extends ReferableResource {

    public InputPort(Resource resource, String baseURI) throws TELNOVELDesktopIOException {
        super(resource, baseURI);
        setResourceType(ReferableResource.ResourceType.INPORT);
    }

    public InputPort(String id) {
        super(id);
        setResourceType(ReferableResource.ResourceType.INPORT);
    }

    @Override
    public Object[] listDetails() {
        // The order is id, title, port type title, data type from DataUtils, then description;
        // OutputPort uses the same layout.
        Object[] details = new Object[5];
        details[0] = getId();
        details[1] = getTitle();
        details[2] = getResourceType().getTitle();
        details[3] = DataUtils.getDatatype(this);
        details[4] = getDescription();
        return details;
    }
}
