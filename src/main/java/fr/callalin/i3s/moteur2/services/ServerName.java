/*
 * Holds the host, port and optional path of a repository server. The two-argument constructor
 * leaves path null, and toString then prints host:port instead of a full http URL.
 */
package fr.callalin.i3s.moteur2.services;

public class ServerName {
    protected String hostname;
    protected int port;
    protected String path;
    public ServerName(String hostname, int port) {
	    this.hostname = hostname;
	    this.port = port;
    }
    public ServerName(String hostname, int port, String path) {
        this(hostname, port);
	    this.path = path;	    
    }
    protected ServerName() {}
    public String getHostname() { return hostname; }
    public int getPort() { return port; }
    public String getPath() { return path; }
    /**
     * Compares all three parts; path may be null on either side through Objects.equals, but
     * hostname must be non-null on this side.
     */
    public boolean equals(ServerName other) {
    	return hostname.equals(other.hostname) &&
            port == other.port && 
            java.util.Objects.equals(path, other.path);
    }
    public String toString() {
    	if (path==null) return hostname + ":" + port;
    	else return "http://" + hostname + ":" + port + "/" + path;
    }
}
