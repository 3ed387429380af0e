package bralatro.transfer;

import bralatro.configuration.BralatroDefaultValues;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;

import nl.uva.vlet.data.VAttribute;
import nl.uva.vlet.exception.VlException;
import nl.uva.vlet.util.cog.GridProxy;
import nl.uva.vlet.vrl.VRL;
import nl.uva.vlet.vrs.ServerInfo;
import nl.uva.vlet.vrs.VRSContext;

/**
 * <p>
 * Virtual file system based Virtual Labs VBL2 (Vlet) library for getting file
 * remote file attributes, transferring files or performing maintenence/system
 * operations on DGI & grid infrastructures.
 * </p>
 */
public class VletFileSystemContext extends FileSystemContext {

    /**
     * <p>
     * Context of virtual presentation layer.
     * </p>
     */
    private VRSContext context;
    /**
     * <p>
     * Server info at which the context is on DGI information server.
     * </p>
     */
    private ServerInfo server;

    /**
     * <p>
     * Creates new file system context.
     * </p>
     *
     * @param proxy Grid proxy certificate.
     * @throws ContextException
     */
    public VletFileSystemContext(File proxy) throws ContextException {
	this(proxy, BralatroDefaultValues.getDefaultVirtualOrganization());
    }

    /**
     * Creates new file system context.
     *
     * @param proxy Grid proxy certificate.
     * @param storageElements preferred storage elements list.
     * @throws ContextException
     */
    public VletFileSystemContext(File proxy, List<String> storageElements) throws ContextException {
	this(proxy, BralatroDefaultValues.getDefaultVirtualOrganization(), storageElements);
    }

    /**
     * Creates new file system context.
     *
     * @param proxy Grid proxy certificate.
     * @param virtualOrganization Name of the virtual organization.
     * @throws ContextException
     */
    public VletFileSystemContext(File proxy, String virtualOrganization) throws ContextException {
	this(proxy, virtualOrganization, null);
    }

    /**
     * <p>
     * Creates new file system context by given parameters.
     * </p>
     *
     * @param proxy Grid proxy certificate.
     * @param virtualOrganization Name of the virtual organization.
     * @param storageElements preferred storage elements list.
     * @throws ContextException
     */
    public VletFileSystemContext(File proxy,
	    String virtualOrganization,
	    List<String> storageElements) throws ContextException {
	this.proxy = proxy;
	this.storageElements = storageElements;
	this.virtualOrganization = virtualOrganization;

	// Fields are assigned before the null check, so toString can still be called on them only
	// after construction succeeds.
	if (this.proxy == null) {
	    NullPointerException ex =
		    new NullPointerException("Proxy certificate is null!");
	    throw new ContextException(ex);
	}

	context = new VRSContext();
	// The proxy location property is the proxy file's parent directory; the full canonical path is
	// loaded below.
	context.setProperty("grid.proxy.location", this.proxy.getParent());
	context.setProperty("grid.proxy.voName", this.virtualOrganization);

	String proxyPath = null;
	GridProxy gridProxy = null;
	try {
	    proxyPath = this.proxy.getCanonicalPath();
	} catch (IOException ex) {
	    throw new ContextException(ex);
	}

	try {
	    gridProxy = GridProxy.loadFrom(context, proxyPath);
	} catch (VlException ex) {
	    throw new ContextException(ex);
	}

	// The loaded proxy is attached to the context that VletFileSystem passes into its VFSClient.
	context.setGridProxy(gridProxy);
    }

    /**
     * @return the context
     */
    VRSContext getContext() {
	return context;
    }

    /**
     * @param context the context to set
     */
    void setContext(VRSContext context) {
	this.context = context;
    }

    /**
     * @return the server
     */
    ServerInfo getServer() {
	return server;
    }

    /**
     * @param server the server to set
     */
    void setServer(ServerInfo server) {
	this.server = server;
    }

    @Override
    public void setHost(URI host) throws ContextException {
	super.setHost(host);

	// Server info is looked up by scheme, host and port only, with the path fixed to root.
	VRL location =
		new VRL(host.getScheme(), host.getHost(), host.getPort(), "/");
	try {
	    server = context.getServerInfoFor(location, true);
	} catch (VlException ex) {
	    throw new ContextException(ex);
	}

	server.setAttribute("replicaSelectionMode", BralatroDefaultValues.getDefaultVletReplicaSelectionMode());
	server.setAttribute("replicaCreationMode", BralatroDefaultValues.getDefaultVletReplicaCreationMode());
	server.setAttribute("generatedDirname", BralatroDefaultValues.getDefaultVletReplicaDirectoryName());

	if (storageElements != null) {
	    // Preferred storage elements are stored as one comma-joined string, e.g. [a, b, c] gives
	    // "a,b,c".
	    server.setAttribute("listPreferredSEs", toCSVString(storageElements));
	}

	// Stored so the attributes set above take effect for later operations on this server.
	server.store();
    }

    @Override
    public String toString() {
	String newLine = System.getProperty("line.separator");
	StringBuilder buffer = new StringBuilder();

	// Throws NullPointerException if construction failed to set the proxy; server attributes
	// appear only after setHost has run.
	buffer.append("proxy = ").append(proxy.getAbsolutePath()).append(newLine);
	buffer.append("VO = ").append(virtualOrganization).append(newLine);

	if (server != null) {
	    String[] attributeNames = server.getAttributeNames();
	    for (String name : attributeNames) {
		VAttribute attribute = server.getAttribute(name);
		buffer.append(name).append(" = ").append(attribute.getValue()).
			append(" <").append(attribute.getType()).
			append(">").append(newLine);
	    }
	}

	return buffer.toString();
    }

    /**
     * A null or empty list gives an empty string; commas go only between items, never trailing.
     */
    static String toCSVString(List<String> list) {
	StringBuilder buffer = new StringBuilder();
	if (list != null) {
	    int counter = 0;
	    int size = list.size();
	    Iterator<String> it = list.iterator();

	    while (it.hasNext()) {
		buffer.append(it.next());

		if (size > ++counter) {
		    buffer.append(",");
		}
	    }
	}
	return buffer.toString();
    }
}
