/*
 * Stand-in for the VL-e toolkit's GridProxy (not served by any registry): a grid proxy read with
 * jglobus.
 */
package nl.uva.vlet.util.cog;

import nl.uva.vlet.exception.VlException;
import nl.uva.vlet.vrs.VRSContext;

import org.globus.gsi.GlobusCredential;
import org.globus.gsi.GlobusCredentialException;

public class GridProxy {

    private final GlobusCredential credential;

    private GridProxy(GlobusCredential credential) {
        this.credential = credential;
    }

    /**
     * Reads the proxy file; a missing or unreadable proxy is a VlException.
     */
    public static GridProxy loadFrom(VRSContext context, String path) throws VlException {
        try {
            return new GridProxy(new GlobusCredential(path));
        } catch (GlobusCredentialException ex) {
            throw new VlException("Cannot load grid proxy " + path + ": " + ex.getMessage(), ex);
        }
    }
}
