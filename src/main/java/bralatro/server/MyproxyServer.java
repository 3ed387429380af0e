/*
 * Value object for one MyProxy endpoint. equals and hashCode both use host and port, so a stored
 * instance keeps its hash only while setHost and setPort are not called on it.
 */
package bralatro.server;

import bralatro.configuration.BralatroDefaultValues;

/**
 * Describes one MyProxy server by host and port; the no-argument constructor takes both from
 * BralatroDefaultValues.
 */
public class MyproxyServer {

	private String host;
	private int port;

	public MyproxyServer() {
		this(BralatroDefaultValues.getDefaultMyproxyServerHost(),
			BralatroDefaultValues.getDefaultMyproxyServerPort());
	}

	public MyproxyServer(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return this.host;
	}

	public int getPort() {
		return this.port;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	@Override
	public String toString() {
		// Format is "host:port", for example "localhost:7512".
		return this.getHost() + ":" + this.getPort();
	}

	/**
	 * The result is true only when the other object is a MyproxyServer, both hosts are non-null
	 * and equal, and the ports match. A null host on either side gives false.
	 */
	@Override
	public boolean equals(Object object) {
		boolean equals = true;
		if (object instanceof MyproxyServer) {
			MyproxyServer server = (MyproxyServer) object;
			if (this.host != null && server.host != null) {
				equals = this.host.equals(server.host) && this.port == server.port;
			} else {
				equals = false;
			}
		} else {
			equals = false;
		}
		return equals;
	}

	@Override
	public int hashCode() {
		// Example: a null host and port 7512 give 59*7 = 413, then 59*413 + 7512 = 31879.
		int hash = 7;
		hash = 59 * hash + (this.host != null ? this.host.hashCode() : 0);
		hash = 59 * hash + this.port;
		return hash;
	}

	public static MyproxyServer getDefaultMyproxyServer() {
		return new MyproxyServer();
	}
}
