/*
 * Represents a workflow output parameter as a ReferableResource tagged OUTPORT. SignaturePair
 * builds one when a side is typed telnovel:outport. SignatureResult files a pair under
 * telnovel:outport when its primary, or, lacking one, its secondary, is an OutputPort.
 */
package org.telnovel.desktop.data.description.workflow;

import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * A reference to an outgoing (output) data parameter used to provide a particular parameter type to a WF Bundle.
 * 
 */
public class OutputPort extends ReferableResource {

    public OutputPort(Resource resource, String baseURI) throws TELNOVELDesktopIOException {
        super(resource, baseURI);
        setResourceType(ReferableResource.ResourceType.OUTPORT);
    }

    public OutputPort(String id) {
        super(id);
        setResourceType(ReferableResource.ResourceType.OUTPORT);
    }

    @Override
    public Object[] listDetails() {
        // Same five-slot layout as InputPort, with index 2 holding the title of the OUTPORT type.
        Object[] details = new Object[5];
        details[0] = getId();
        details[1] = getTitle();
        details[2] = getResourceType().getTitle();
        details[3] = DataUtils.getDatatype(this);
        details[4] = getDescription();
        return details;
    }
}
