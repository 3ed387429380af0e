/*
 * Stand-in for the VL-e toolkit's VDir (not served by any registry): a folder of the stand-in
 * grid.
 */
package nl.uva.vlet.vfs;

import nl.uva.vlet.vrl.VRL;

public class VDir extends VFSNode {

    VDir(VFSClient client, VRL vrl) {
        super(client, vrl);
    }
}
