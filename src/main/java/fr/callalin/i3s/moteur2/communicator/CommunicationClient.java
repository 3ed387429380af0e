package fr.callalin.i3s.moteur2.communicator;

import fr.callalin.i3s.moteur2.exceptions.CommunicationException;
import fr.callalin.i3s.moteur2.exceptions.ProtocolException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The client's end of a connection to the engine server (MoteurDaemon).
 * <p>
 * Wire format, the same both ways: a message is an int count followed by that many values; a
 * value is a one-byte tag and its content: 'Z' a boolean, 'I' an int, 'S' a string (int byte count
 * and its UTF-8 bytes), 'L' a list (int count and its values), 'N' null. The first value of a
 * request names it ("run", "connect", "disconnect", "stop"); a reply starts with a boolean; an event
 * starts with its name ("procrun", "procran", "procfailed", "procdata", "stop").
 */
public class CommunicationClient {

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public CommunicationClient(String host, int port) throws CommunicationException {
		try {
			socket = new Socket(host, port);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		} catch (IOException e) {
			throw new CommunicationException("cannot connect to server " + host + ":" + port + ": " + e.getMessage());
		}
	}

	public void write(Object... values) throws CommunicationException {
		// Writers lock on the stream so messages sent from several threads are not interleaved.
		synchronized (out) {
			send(out, values);
		}
	}

	/** Reads the next message; throws CommunicationException when the connection is closed. */
	public ArrayList<Object> read() throws CommunicationException {
		return receive(in);
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public static boolean getBool(ArrayList<Object> values, int i) throws ProtocolException {
		return get(values, i, Boolean.class);
	}

	public static int getInt(ArrayList<Object> values, int i) throws ProtocolException {
		return get(values, i, Integer.class);
	}

	public static String getString(ArrayList<Object> values, int i) throws ProtocolException {
		return get(values, i, String.class);
	}

	/**
	 * ArrayList.class is raw; lists read by receive are always ArrayList<Object>.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Object> getList(ArrayList<Object> values, int i) throws ProtocolException {
		return get(values, i, ArrayList.class);
	}

	private static <T> T get(ArrayList<Object> values, int i, Class<T> type) throws ProtocolException {
		// A bad position gives ProtocolException rather than IndexOutOfBoundsException. A null
		// value fails isInstance, so null is never accepted where a type is expected.
		if (i < 0 || i >= values.size())
			throw new ProtocolException("missing value at position " + i + " (" + values.size() + " values)");
		Object v = values.get(i);
		if (!type.isInstance(v))
			throw new ProtocolException("expected " + type.getSimpleName() + " at position " + i + " but got " + v);
		return type.cast(v);
	}

	static void send(DataOutputStream out, Object[] values) throws CommunicationException {
		try {
			out.writeInt(values.length);
			for (Object v : values)
				writeValue(out, v);
			// One flush per message; the buffered stream holds everything until then.
			out.flush();
		} catch (IOException e) {
			throw new CommunicationException("cannot send message: " + e.getMessage());
		}
	}

	private static void writeValue(DataOutputStream out, Object v) throws IOException {
		if (v == null)
			out.writeByte('N');
		else if (v instanceof Boolean) {
			out.writeByte('Z');
			out.writeBoolean((Boolean) v);
		} else if (v instanceof Integer) {
			out.writeByte('I');
			out.writeInt((Integer) v);
		} else if (v instanceof List) {
			List<?> l = (List<?>) v;
			out.writeByte('L');
			out.writeInt(l.size());
			for (Object o : l)
				writeValue(out, o);
		} else {
			// Any other type is sent as its toString and comes back as a String, e.g. a Long 5 is
			// read as "5".
			byte[] b = v.toString().getBytes(StandardCharsets.UTF_8);
			out.writeByte('S');
			out.writeInt(b.length);
			out.write(b);
		}
	}

	static ArrayList<Object> receive(DataInputStream in) throws CommunicationException {
		try {
			// A peer closing the socket ends in EOFException here, which callers treat as the
			// connection closed.
			return readValues(in, in.readInt());
		} catch (IOException e) {
			throw new CommunicationException("connection closed: " + e);
		}
	}

	private static ArrayList<Object> readValues(DataInputStream in, int n) throws IOException {
		// The same check applies to the count of each nested list.
		if (n < 0)
			throw new IOException("invalid value count " + n);
		ArrayList<Object> values = new ArrayList<Object>();
		for (int j = 0; j < n; j++) {
			int tag = in.readByte();
			switch (tag) {
			case 'N':
				values.add(null);
				break;
			case 'Z':
				values.add(in.readBoolean());
				break;
			case 'I':
				values.add(in.readInt());
				break;
			case 'L':
				values.add(readValues(in, in.readInt()));
				break;
			case 'S':
				// A negative length throws NegativeArraySizeException, which reaches the caller as
				// a RuntimeException, not a CommunicationException.
				byte[] b = new byte[in.readInt()];
				in.readFully(b);
				values.add(new String(b, StandardCharsets.UTF_8));
				break;
			default:
				throw new IOException("unknown value tag " + tag);
			}
		}
		return values;
	}
}
