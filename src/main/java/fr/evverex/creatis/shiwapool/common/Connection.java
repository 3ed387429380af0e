/*
 * Holds one Smack XMPPConnection built from a host and port; connect has to run before anything is
 * sent through getConnection.
 */
package fr.evverex.creatis.shiwapool.common;

import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * XMPP connection for Telnovel pool clients.
 */
public class Connection {
	private static final Logger logger = Logger.getLogger(Connection.class.getName());

	private XMPPConnection connection;

	/**
	 * Only builds the connection; nothing is opened until connect is called.
	 */
	public Connection(String host, int port) {
		ConnectionConfiguration configuration = new ConnectionConfiguration(host, port);
		connection = new XMPPConnection(configuration);
	}

	public void connect(String name, String password) throws XMPPException {
		// Opens the socket before logging in. The roster is then set to accept every subscription
		// request without asking, and a session still unauthenticated after login is reported as
		// not_authorized.
		connection.connect();
		connection.login(name, password);
		connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);

		if (!connection.isAuthenticated()) {
			XMPPError error = new XMPPError(XMPPError.Condition.not_authorized);
			throw new XMPPException("XMPP Authentication Failed", error);
		}
	}

	/**
	 * Gets the associated connection.
	 *
	 * @return XMPP connection
	 */
	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * Disconnects a pool client.
	 *
	 */
	public void disconnectClient() {
		connection.disconnect();
	}
}
