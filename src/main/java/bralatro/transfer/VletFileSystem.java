package bralatro.transfer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import nl.uva.vlet.exception.VlException;
import nl.uva.vlet.exception.VlURISyntaxException;
import nl.uva.vlet.vfs.VDir;
import nl.uva.vlet.vfs.VFSClient;
import nl.uva.vlet.vfs.VFSNode;
import nl.uva.vlet.vfs.VFSTransfer;
import nl.uva.vlet.vfs.VFile;
import nl.uva.vlet.vfs.VReplicatable;
import nl.uva.vlet.vrl.VRL;

import org.apache.log4j.Logger;

/**
 * <p>
 * File system based on Virtual Labs VBL2 (Vlet) library for getting file remote
 * file attributes, transferring files or performing maintenence/system
 * operations on DGI & grid infrastructures.
 * </p>
 */
public class VletFileSystem implements FileSystem {

    private static final Logger log = Logger.getLogger(VletFileSystem.class);
    /**
     * <p>
     * File system context.
     * </p>
     */
    private VletFileSystemContext context;
    /**
     * <p>
     * The client of the virtual file system.
     * </p>
     */
    VFSClient vfs;

    /**
     * <p>
     * Creates new virtual file system instance.
     * </p>
     *
     * @param context file system context.
     */
    public VletFileSystem(VletFileSystemContext context) {
	this.context = context;
	vfs = new VFSClient(this.context.getContext());
    }

    @Override
    public void copy(URI source, URI destination) throws FileSystemException {

	VRL _source = new VRL(source);
	VRL _destination = new VRL(destination);

	String protocol = source.getScheme();
	// Context host is the grid side: the source if its scheme is lfn or gsiftp, otherwise the
	// destination. A null scheme throws NullPointerException.
	URI grid = (!protocol.equalsIgnoreCase("lfn") && !protocol.equalsIgnoreCase("gsiftp")) ? destination
		: source;

	try {
	    context.setHost(grid);
	} catch (ContextException ex) {
	    throw new FileSystemException(ex);
	}

	try {

	    // Check control on source
	    if (!vfs.existsFile(_source)) {
		throw new FileSystemException("Source file does not exist or it is not a file");
	    }

	    VDir destinationDirectory = null;
	    VRL destinationParent = _destination.getParent();
	    // Destination direcroty is not exist then create it.
	    if (!vfs.existsDir(destinationParent)) {
		// mkdirs creates any missing ancestors, then the check below confirms the parent directory
		// is actually present.
		destinationDirectory = vfs.mkdirs(destinationParent);
		/*
		 * Check parent directory of the destination file among the new
		 * created directories
		 */
		if (!vfs.existsDir(destinationDirectory.getLocation())) {
		    throw new FileSystemException("Parent directory cannot be created");
		}
	    } else {
		destinationDirectory = vfs.getDir(destinationParent);
	    }

	    /*
	     * If file exist delete it. If destination file is in catalog and
	     * has replicas then it cannot be deleted or its name cannot be
	     * changed or it is in the catalog then rename it
	     */
	    if (vfs.existsFile(_destination)) {
		// A failed delete does not stop the copy; the old file is renamed to basename plus
		// ".groolrenamed" so the new copy can take its name.
		boolean isDestinationDeleted = vfs.getFile(_destination).delete();
		if (!isDestinationDeleted) {
		    log.warn("Cannot delete destination file. Renaming it to '"
			    + _destination.getBasename() + ".groolrenamed'");
		    VRL renamedVrl = new VRL(destinationParent,
			    _destination.getBasename() + ".groolrenamed");
		    VFSNode renamedNode = vfs.openLocation(_destination);
		    VFile renamedFile = (VFile) renamedNode;
		    renamedFile.renameTo(renamedVrl.getBasename(), false);
		}
	    }

	    VFSNode sourceNode = vfs.openLocation(_source);
	    VFile sourceFile = (VFile) sourceNode;

	    // The file is copied into the directory under the source's basename, so the result is
	    // located again below via destinationParent and the source basename.
	    VFSTransfer transferer = vfs.asyncCopy(sourceFile, destinationDirectory);
	    transferer.waitForCompletion();
	    if (transferer.hasError()) {
		throw new FileSystemException("File transfer error", transferer.getException());
	    }

	    // Register file if the destination is in catalog and the source
	    // replica is in catalog
	    VRL rVrl = new VRL(destinationParent, _source.getBasename());
	    VFSNode rNode = vfs.openLocation(rVrl);
	    VFile rFile = (VFile) rNode;
	    /*
	     * Transferer always return zero even if file is not transfered. So
	     * get file size
	     */
	    if (rFile.getLength() <= 0) {
		throw new FileSystemException("Cannot determine file size or file is empty!");
	    }

	    /*
	     * Rename transferred file according to destination. If source file
	     * is in catalog rename method throws lazy exception. So it is
	     * removed but the logical file name is same. Catalog recognize this
	     * operation (remove and transfer) and the logical file name is
	     * still the same.
	     */
	    if (!_destination.getBasename().equals(_source.getBasename())) {
		// Renamed only when the names differ, e.g. copying a.dat to b.dat renames the transferred
		// a.dat to b.dat.
		rFile.renameTo(_destination.getBasename(), false);
	    }

	    // Register replicas if destination is in catalog
	    if (destination.getScheme().equalsIgnoreCase("lfn")) {
		List<String> storageElements = context.getStorageElements();
		if (storageElements != null) {
		    int replicas = storageElements.size();
		    if (replicas > 1) {
			List<ReplicatorThread> replicators = new ArrayList<ReplicatorThread>();
			// Starts at index 1, skipping the first storage element; each other element gets one
			// thread, all joined before returning.
			for (int index = 1; index < replicas; index++) {
			    String se = storageElements.get(index);
			    ReplicatorThread replicator = new ReplicatorThread(vfs.openLocation(_destination), se);
			    replicators.add(replicator);
			    replicator.start();
			}
			for (ReplicatorThread replicator : replicators) {
			    try {
				replicator.join();
			    } catch (InterruptedException ex) {
				// Dont stop for simple replication error
			    }
			}
		    }
		}
	    }
	} catch (VlException ex) {
	    throw new FileSystemException(ex);
	}
    }

    /**
     * Replicates the transferred file to one storage element; a failure is logged and does not
     * reach the caller.
     */
    private class ReplicatorThread extends Thread {

	private VFSNode destinationNode;
	private String se;

	ReplicatorThread(VFSNode destinationNode, String se) {
	    this.destinationNode = destinationNode;
	    this.se = se;
	}

	@Override
	public void run() {
	    try {
		VFile destinationFile = (VFile) destinationNode;
		VReplicatable replicatable = (VReplicatable) destinationFile;
		log.debug("Replicating " + destinationFile.getBasename() + " to " + se);
		// Casting the result to VReplicatable throws ClassCastException if the node does not
		// support replication.
		replicatable.replicateTo(null, se);
	    } catch (VlException ex) {
		log.warn("Unable to replicate to " + se + ": " + ex.getMessage());
	    }
	}
    }

    @Override
    public void copyTo(URI source, URI destination) throws FileSystemException {
	URI _destination = null;
	try {
	    _destination = FileSystemUtil.getFileAddressOnDirectory(source,
		    destination);
	} catch (URISyntaxException ex) {
	    throw new FileSystemException("Destination file cannot be determined", ex);
	}

	// Destination is turned into a file address inside the given directory before the single-file
	// copy.
	copy(source, _destination);
    }

    @Override
    public void copyDirectory(URI source, URI destination) throws FileSystemException {

	List<URI> files = null;
	try {
	    files = list(source);
	} catch (ContextException ex) {
	    throw new FileSystemException(ex);
	} catch (VlURISyntaxException ex) {
	    throw new FileSystemException(ex);
	} catch (VlException ex) {
	    throw new FileSystemException(ex);
	}

	// Files from all subdirectories are flattened into the one destination directory; a missing
	// source is reported as an error.
	if (files == null) {
	    throw new FileSystemException("Source directory does not exist");
	}
	for (URI file : files) {
	    copyTo(file, destination);
	}
    }

    @Override
    public void copyDirectoryTo(URI source, URI destination) throws FileSystemException {
	throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean exists(URI file) throws FileSystemException {
	boolean exists = false;
	try {
	    context.setHost(file);
	} catch (ContextException ex) {
	    throw new FileSystemException(ex);
	}

	VRL vrl = new VRL(file);
	try {
	    try {
		exists = (vfs.existsFile(vrl));
	    } catch (VlException ex) {
		// A lookup failure is reported to the caller.
		throw new FileSystemException(ex);
	    }
	} finally {
	}
	return exists;
    }

    @Override
    public long getModificationTime(URI file) throws FileSystemException {
	long time = 0;
	try {
	    context.setHost(file);
	} catch (ContextException ex) {
	    throw new FileSystemException(ex);
	}

	VRL vrl = new VRL(file);
	try {
	    try {
		VFile vfile = vfs.getFile(vrl);
		time = vfile.getModificationTime();
	    } catch (VlException ex) {
		// A failure is reported to the caller rather than read as a modification time
		// of zero.
		throw new FileSystemException(ex);
	    }
	} finally {
	}
	return time;
    }

    /**
     * Returns null, not an empty list, when the replica array is null.
     */
    List<URI> getReplicas(URI uri) throws VlException, ContextException {
	context.setHost(uri);
	List<URI> replicas = null;
	VRL vrl = new VRL(uri);
	VFSNode node = vfs.openLocation(vrl);
	VFile file = (VFile) node;
	VReplicatable replicatable = (VReplicatable) file;
	VRL[] vrls = replicatable.getReplicas();
	if (vrls != null) {
	    replicas = new ArrayList<URI>();
	    for (VRL replica : vrls) {
		replicas.add(replica.toURI());
	    }
	}
	return replicas;
    }

    /**
     * Returns null when the path is absent, an empty list for a plain file, and recurses into
     * subdirectories.
     */
    List<URI> list(URI uri) throws VlURISyntaxException, VlException, ContextException {
	List<URI> result = null;
	URI child;

	context.setHost(uri);

	VRL directory = new VRL(uri);
	if (vfs.existsPath(directory)) {
	    result = new ArrayList<URI>();
	    if (vfs.existsDir(directory)) {
		for (VFSNode _file : vfs.list(directory)) {
		    child = _file.getVRL().toURI();
		    if (_file.isDir()) {
			result.addAll(list(child));
		    } else {
			result.add(child);
		    }
		}
	    }
	}

	return result;
    }
}
