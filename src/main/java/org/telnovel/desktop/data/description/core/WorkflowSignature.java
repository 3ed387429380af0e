package org.telnovel.desktop.data.description.core;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * The workflow signature represents the ports and the tasktype of the workflow
 * 
 */
public class WorkflowSignature extends TELNOVELResource {

	private List<ReferableResource> ports;
	private Tasktype tasktype;
	
	/**
	 * Empty workflow signature initialiser
	 */
	public WorkflowSignature() {		
		// This guarantees a non-null list so addPort works on a freshly built signature.
		if (ports == null) {
			ports = new ArrayList<ReferableResource>();
		}
	}

	/**
	 * Jena resource initialiser 
	 * @param resource - Jena resource based workflow signature
	 * @throws TELNOVELDesktopIOException
	 */
	public WorkflowSignature(Resource resource) throws TELNOVELDesktopIOException {
		super(resource);
		// The tasktype is resolved against the global DesktopConcepts, not against any concepts
		// the caller holds. Ports are read by fromResource.
		fromConcepts(DesktopConcepts.getConcepts(), resource);
	}

	
	/* (non-Javadoc)
	 * @see org.telnovel.desktop.data.description.TELNOVELResource#fromResource(com.hp.hpl.jena.rdf.model.Resource)
	 */
	@Override
	protected void fromResource(Resource resource) throws TELNOVELDesktopIOException {
		setPorts(getPorts(resource));
	}

	/**
	 * Jena resource to workflow signature converter based on a set of concepts
	 * @param concepts - List of concepts
	 * @param resource - Jena resource based workflow signature
	 * @throws TELNOVELDesktopIOException
	 */
	protected void fromConcepts(Concepts concepts, Resource resource) throws TELNOVELDesktopIOException {
		setTasktype(getTasktype(concepts, resource));
	}

	
	/* (non-Javadoc)
	 * @see org.telnovel.desktop.data.description.TELNOVELResource#toResource(com.hp.hpl.jena.rdf.model.Model)
	 */
	@Override
	public Resource toResource(Model model) {
		// A standalone signature is written under the base URI plus "metadata.rdf". For example,
		// base "file:/b/" gives "file:/b/metadata.rdf".
		Resource resource = model.createResource(getBaseURI() + "metadata.rdf");

		return toResource(model, resource);
	}

	/**
	 * Workflow Signature to Jena Resource conversion
	 * @param model - The Jena model required
	 * @param resource - Jena resource of the workflow signature
	 * @return - Jena resource of the workflow signature
	 */
	public Resource toResource(Model model, Resource resource) {
		for (ReferableResource p : getPorts()) {

			// The property is chosen by the port's runtime class. A port that is neither an
			// InputPort nor an OutputPort is not written.
			if (p instanceof InputPort) {
				resource.addProperty(TELNOVEL.inport, p.toResource(model, getBaseURI()));
			}

			if (p instanceof OutputPort) {
				resource.addProperty(TELNOVEL.outport, p.toResource(model, getBaseURI()));
			}
		}
		
		if (getTasktype() != null) {
			resource.addProperty(TELNOVEL.tasktype, getTasktype().toResource(model));
		}

		return resource;
	}

	/**
	 * Get a list of ports associated with the workflow signature
	 * @return - A list of ports
	 */
	public List<ReferableResource> getPorts() {
		return ports;
	}

	/**
	 * Set the ports of the workflow signature
	 * @param ports - A list of the ports
	 */
	public void setPorts(List<ReferableResource> ports) {
		this.ports = ports;
	}

	/**
	 * Add a port to the workflow signature
	 * @param port - Port of the workflow signature
	 */
	public void addPort(ReferableResource port) {
		ports.add(port);
	}

	/**
	 * remove a port form the workflow signature
	 * @param port - Port to be removed
	 */
	public void removePort(ReferableResource port) {
		ports.remove(port);
	}

	/**
	 * Get a particular port from a workflow signature
	 * @param id - ID of the port
	 * @return - The Port required
	 */
	public ReferableResource getPort(String id) {
		for (ReferableResource p : getPorts()) {
			// This returns the first port with an equal id, or null if none matches.
			if (p.getId().equals(id)) {
				return p;
			}
		}
		return null;
	}
	
	
	/**
	 * Get the tasktype of the workflow signature
	 * @return
	 */
	public Tasktype getTasktype() {
		return tasktype;
	}

	/**
	 * set the workflow tasktype
	 * @param tasktype
	 */
	public void setTasktype(Tasktype tasktype) {
		this.tasktype = tasktype;
	}
	
	/* (non-Javadoc)
	 * @see org.telnovel.desktop.data.description.TELNOVELResource#validate()
	 */
	public Set<ValidationError> validate() {

		Set<ValidationError> errorSet = new HashSet<ValidationError>();
		
		if (getTasktype() == null) {
			// The error carries no resource reference, so callers cannot tell which signature it
			// came from.
			errorSet.add(new ValidationError("Tasktype empty", null));
		}

		return errorSet;
	}

	/**
	 * read workflow signature ports from a Jena resource
	 * @param resource
	 * @return
	 * @throws TELNOVELDesktopIOException
	 */
	private ArrayList<ReferableResource> getPorts(Resource resource) throws TELNOVELDesktopIOException {
		ArrayList<ReferableResource> ports = new ArrayList<ReferableResource>();

		// Input ports always come before output ports in the resulting list.
		StmtIterator iter = resource.listProperties(TELNOVEL.inport);
		while (iter.hasNext()) {
			Resource r = (Resource) iter.nextStatement().getObject();
			InputPort p = new InputPort(r, getBaseURI());
			ports.add(p);
		}

		iter = resource.listProperties(TELNOVEL.outport);
		while (iter.hasNext()) {
			Resource r = (Resource) iter.nextStatement().getObject();
			OutputPort p = new OutputPort(r, getBaseURI());
			ports.add(p);
		}

		return ports;
	}
	
	
	/**
	 * Read the tasktype from a Jena resource; an unknown tasktype is created and added to the concepts.
	 * @param concepts
	 * @param resource
	 * @return
	 */
	private Tasktype getTasktype(Concepts concepts, Resource resource) {
		Tasktype tasktype = null;
		if (resource.getProperty(TELNOVEL.tasktype) != null) {
			String id = resource.getProperty(TELNOVEL.tasktype).getResource().getURI();
			for (Tasktype t : concepts.getTasktypes()) {
				// Tasktype ids match case-insensitively. Languages, by contrast, need an exact
				// match.
				if (t.getId().equalsIgnoreCase(id)) {
					tasktype = t;
					break;
				}
			}
			if (tasktype == null){
				// An unknown tasktype is created from the id with the concept prefix removed and
				// URL-decoded. For example, prefix plus "My%20Task" gives "My Task". It is then
				// added to the shared list so later lookups find it.
				String value = id.replace(Tasktype.CONCEPT_URI, "");
				try {
					value = URLDecoder.decode(value,"UTF-8");
					tasktype = new Tasktype(value);
					concepts.getTasktypes().add(tasktype);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return tasktype;
	}
}
