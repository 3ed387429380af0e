/*
 * Stand-in for the VL-e toolkit's ServerInfo (not served by any registry): the settings a context
 * keeps for one server (scheme, host and port).
 */
package nl.uva.vlet.vrs;

import java.util.LinkedHashMap;
import java.util.Map;

import nl.uva.vlet.data.VAttribute;

public class ServerInfo {

    private final VRSContext context;
    private final String key;
    private final Map<String, VAttribute> attributes = new LinkedHashMap<String, VAttribute>();

    ServerInfo(VRSContext context, String key) {
        this.context = context;
        this.key = key;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, new VAttribute(name, value));
    }

    public VAttribute getAttribute(String name) {
        return attributes.get(name);
    }

    public String[] getAttributeNames() {
        return attributes.keySet().toArray(new String[0]);
    }

    /**
     * Makes the settings the context's own, for later look-ups of the same server.
     */
    public void store() {
        context.servers.put(key, this);
    }
}
