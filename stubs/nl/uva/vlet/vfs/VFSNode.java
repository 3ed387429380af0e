/*
 * Stand-in for the VL-e toolkit's VFSNode (not served by any registry): a file or folder of the
 * stand-in grid, kept in a local folder (see VFSClient).
 */
package nl.uva.vlet.vfs;

import java.io.File;

import nl.uva.vlet.vrl.VRL;

public abstract class VFSNode {

    final VFSClient client;
    final VRL vrl;
    final File local;

    VFSNode(VFSClient client, VRL vrl) {
        this.client = client;
        this.vrl = vrl;
        this.local = client.toLocal(vrl);
    }

    public VRL getVRL() {
        return vrl;
    }

    public VRL getLocation() {
        return vrl;
    }

    public String getBasename() {
        return vrl.getBasename();
    }

    public boolean isDir() {
        return local.isDirectory();
    }
}
