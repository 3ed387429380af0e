/*
 * Stand-in for the VL-e toolkit's VFile (not served by any registry): a file of the stand-in grid.
 * A catalogue (lfn) file's replicas are the copies of its path under each storage element's
 * folder (see VFSClient).
 */
package nl.uva.vlet.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import nl.uva.vlet.exception.VlException;
import nl.uva.vlet.vrl.VRL;

public class VFile extends VFSNode implements VReplicatable {

    VFile(VFSClient client, VRL vrl) {
        super(client, vrl);
    }

    public long getLength() throws VlException {
        check();
        return local.length();
    }

    public long getModificationTime() throws VlException {
        check();
        return local.lastModified();
    }

    /**
     * Removes the file, and for a catalogue file its replicas too.
     */
    public boolean delete() {
        for (String storageElement : replicaStorageElements()) {
            client.replicaOf(vrl, storageElement).delete();
        }
        return local.delete();
    }

    /**
     * Renames the file (and a catalogue file's replicas) within its folder; with nameIsPath the
     * name is a whole new path.
     */
    public boolean renameTo(String name, boolean nameIsPath) throws VlException {
        check();
        VRL target = nameIsPath ? new VRL(vrl.getScheme(), vrl.getHost(), -1, name) : new VRL(vrl.getParent(), name);
        for (String storageElement : replicaStorageElements()) {
            File replica = client.replicaOf(vrl, storageElement);
            replica.renameTo(new File(replica.getParentFile(), target.getBasename()));
        }
        return local.renameTo(client.toLocal(target));
    }

    public void replicateTo(Object monitor, String storageElement) throws VlException {
        check();
        File replica = client.replicaOf(vrl, storageElement);
        try {
            Files.createDirectories(replica.getParentFile().toPath());
            Files.copy(local.toPath(), replica.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            throw new VlException("Cannot replicate " + vrl + " to " + storageElement + ": " + ex.getMessage(), ex);
        }
    }

    public VRL[] getReplicas() throws VlException {
        check();
        List<VRL> replicas = new ArrayList<VRL>();
        for (String storageElement : replicaStorageElements()) {
            replicas.add(new VRL("srm", storageElement, -1, vrl.getPath()));
        }
        return replicas.toArray(new VRL[0]);
    }

    /** The storage elements that hold a replica of this catalogue file. */
    private List<String> replicaStorageElements() {
        List<String> replicas = new ArrayList<String>();
        if ("lfn".equalsIgnoreCase(vrl.getScheme())) {
            File[] storageElements = client.storageElements().listFiles();
            if (storageElements != null) {
                for (File storageElement : storageElements) {
                    if (client.replicaOf(vrl, storageElement.getName()).isFile()) {
                        replicas.add(storageElement.getName());
                    }
                }
            }
        }
        return replicas;
    }

    private void check() throws VlException {
        if (!local.isFile()) {
            throw new VlException("No such file: " + vrl);
        }
    }
}
