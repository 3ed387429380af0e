/*
 * Stand-in for the VL-e toolkit's VReplicatable (not served by any registry): a catalogue file
 * whose copies live on storage elements.
 */
package nl.uva.vlet.vfs;

import nl.uva.vlet.exception.VlException;
import nl.uva.vlet.vrl.VRL;

public interface VReplicatable {

    /**
     * Puts a copy on the storage element; monitor may be null.
     */
    void replicateTo(Object monitor, String storageElement) throws VlException;

    VRL[] getReplicas() throws VlException;
}
