/*
 * Stand-in for the VL-e toolkit's VRSContext (not served by any registry): properties, grid proxy
 * and server settings shared by the file system clients built on it.
 */
package nl.uva.vlet.vrs;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import nl.uva.vlet.exception.VlException;
import nl.uva.vlet.util.cog.GridProxy;
import nl.uva.vlet.vrl.VRL;

public class VRSContext {

    private final Properties properties = new Properties();
    final Map<String, ServerInfo> servers = new HashMap<String, ServerInfo>();
    private GridProxy gridProxy;

    public void setProperty(String name, String value) {
        if (value != null) {
            properties.setProperty(name, value);
        }
    }

    public void setGridProxy(GridProxy gridProxy) {
        this.gridProxy = gridProxy;
    }

    /**
     * The stored settings of the location's server, or new ones when create is set.
     */
    public ServerInfo getServerInfoFor(VRL location, boolean create) throws VlException {
        String key = location.getScheme() + "://" + location.getHost();
        ServerInfo server = servers.get(key);
        if (server == null) {
            if (!create) {
                throw new VlException("No server settings for " + key);
            }
            server = new ServerInfo(this, key);
        }
        return server;
    }
}
