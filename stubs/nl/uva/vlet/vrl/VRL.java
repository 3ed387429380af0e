/*
 * Stand-in for the VL-e toolkit's VRL (not served by any registry): a resource location, scheme,
 * host, port and path.
 */
package nl.uva.vlet.vrl;

import java.net.URI;
import java.net.URISyntaxException;

import nl.uva.vlet.exception.VlURISyntaxException;

public class VRL {

    private final String scheme;
    private final String host;
    private final int port;
    private final String path;

    public VRL(URI uri) {
        this(uri.getScheme(), uri.getHost(), uri.getPort(), uri.getPath());
    }

    public VRL(String scheme, String host, int port, String path) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        // "/a/b/" and "/a/b" name the same location
        this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    /**
     * The location of the child called name under parent.
     */
    public VRL(VRL parent, String name) {
        this(parent.scheme, parent.host, parent.port, (parent.path.endsWith("/") ? parent.path : parent.path + "/") + name);
    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getBasename() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The enclosing location; the root is its own parent.
     */
    public VRL getParent() {
        int index = path.lastIndexOf('/');
        return new VRL(scheme, host, port, index <= 0 ? "/" : path.substring(0, index));
    }

    public URI toURI() throws VlURISyntaxException {
        try {
            return new URI(scheme, null, host, port, path, null, null);
        } catch (URISyntaxException ex) {
            throw new VlURISyntaxException(ex.getMessage(), ex);
        }
    }

    @Override
    public String toString() {
        return (scheme == null ? "" : scheme + ":") + (host == null ? "" : "//" + host + (port < 0 ? "" : ":" + port)) + path;
    }
}
