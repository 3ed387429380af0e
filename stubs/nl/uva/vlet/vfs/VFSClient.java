/*
 * Stand-in for the VL-e toolkit's VFSClient (not served by any registry): file operations over
 * this machine's files. file: locations are local paths; the grid is a local folder, named by the
 * environment variable BRALATRO_GRID_ROOT (default: <java.io.tmpdir>/bralatro-grid), shared with
 * the lcg/lfc stand-in scripts: lfn:/p is <root>/lfn/p, and any other scheme's //host/p (gsiftp,
 * srm) is the storage element host's copy <root>/se/host/p.
 */
package nl.uva.vlet.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import nl.uva.vlet.data.VAttribute;
import nl.uva.vlet.exception.VlException;
import nl.uva.vlet.vrl.VRL;
import nl.uva.vlet.vrs.ServerInfo;
import nl.uva.vlet.vrs.VRSContext;

public class VFSClient {

    private final VRSContext context;
    private final File root;

    public VFSClient(VRSContext context) {
        this.context = context;
        String folder = System.getenv("BRALATRO_GRID_ROOT");
        this.root = new File(folder != null ? folder : new File(System.getProperty("java.io.tmpdir"), "bralatro-grid").getPath());
    }

    File toLocal(VRL vrl) {
        String scheme = vrl.getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("file")) {
            return new File(vrl.getPath());
        }
        if (scheme.equalsIgnoreCase("lfn")) {
            return new File(new File(root, "lfn"), vrl.getPath());
        }
        return replicaOf(vrl, vrl.getHost() == null ? "localhost" : vrl.getHost());
    }

    File storageElements() {
        return new File(root, "se");
    }

    File replicaOf(VRL vrl, String storageElement) {
        return new File(new File(storageElements(), storageElement), vrl.getPath());
    }

    public boolean existsFile(VRL vrl) throws VlException {
        return toLocal(vrl).isFile();
    }

    public boolean existsDir(VRL vrl) throws VlException {
        return toLocal(vrl).isDirectory();
    }

    public boolean existsPath(VRL vrl) throws VlException {
        return toLocal(vrl).exists();
    }

    public VDir mkdirs(VRL vrl) throws VlException {
        File folder = toLocal(vrl);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new VlException("Cannot create folder " + vrl);
        }
        return new VDir(this, vrl);
    }

    public VDir getDir(VRL vrl) throws VlException {
        if (!existsDir(vrl)) {
            throw new VlException("No such folder: " + vrl);
        }
        return new VDir(this, vrl);
    }

    public VFile getFile(VRL vrl) throws VlException {
        if (!existsFile(vrl)) {
            throw new VlException("No such file: " + vrl);
        }
        return new VFile(this, vrl);
    }

    public VFSNode openLocation(VRL vrl) throws VlException {
        File local = toLocal(vrl);
        if (local.isDirectory()) {
            return new VDir(this, vrl);
        }
        if (local.isFile()) {
            return new VFile(this, vrl);
        }
        throw new VlException("No such location: " + vrl);
    }

    public VFSNode[] list(VRL vrl) throws VlException {
        String[] names = toLocal(vrl).list();
        if (names == null) {
            throw new VlException("Cannot list " + vrl);
        }
        VFSNode[] nodes = new VFSNode[names.length];
        for (int index = 0; index < names.length; index++) {
            nodes[index] = openLocation(new VRL(vrl, names[index]));
        }
        return nodes;
    }

    /**
     * Starts copying the file into the folder under its own name.
     */
    public VFSTransfer asyncCopy(VFile source, VDir destination) throws VlException {
        return new VFSTransfer(source, destination);
    }

    /**
     * A file copied into the catalogue (lfn) also gets a replica on the first storage element
     * listed in the server's "listPreferredSEs" setting.
     */
    VFile copy(VFile source, VDir destination) throws IOException, VlException {
        VFile target = new VFile(this, new VRL(destination.getVRL(), source.getBasename()));
        Files.copy(source.local.toPath(), target.local.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if ("lfn".equalsIgnoreCase(target.getVRL().getScheme())) {
            VAttribute preferred = null;
            try {
                ServerInfo server = context.getServerInfoFor(destination.getVRL(), false);
                preferred = server.getAttribute("listPreferredSEs");
            } catch (VlException ex) {
                // no settings for this catalogue: no storage element given
            }
            if (preferred != null && !preferred.getValue().isEmpty()) {
                target.replicateTo(null, preferred.getValue().split(",")[0]);
            }
        }
        return target;
    }
}
