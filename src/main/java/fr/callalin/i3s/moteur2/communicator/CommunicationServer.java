package fr.callalin.i3s.moteur2.communicator;

import fr.callalin.i3s.moteur2.exceptions.CommunicationException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The server's end of a client connection, in the wire format CommunicationClient describes.
 * Clients are told apart by the identity hash code of their CommunicationServer.
 */
public class CommunicationServer {

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public CommunicationServer(Socket socket) throws IOException {
		// hashCode is not overridden, so each connection keeps its identity hash for its whole
		// life.
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	public void write(Object... values) throws CommunicationException {
		// A workflow may write events to this connection while serve replies on it; the shared
		// lock keeps each message whole.
		synchronized (out) {
			CommunicationClient.send(out, values);
		}
	}

	public void reply(boolean ok) throws CommunicationException {
		write(ok);
	}

	/**
	 * Sent as two values: the boolean, then the message.
	 */
	public void reply(boolean ok, String message) throws CommunicationException {
		write(ok, message);
	}

	/** Reads the client's next request; throws CommunicationException once the connection is closed. */
	public ArrayList<Object> read() throws CommunicationException {
		return CommunicationClient.receive(in);
	}

	/**
	 * Closing the socket also closes its streams; a read blocked on it then fails with
	 * CommunicationException.
	 */
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
