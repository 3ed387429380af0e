package fr.callalin.i3s.moteur2.common;

import bralatro.access.GridUserCredentials;
import bralatro.proxy.ProxyConfiguration;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;
import fr.callalin.i3s.moteur2.communicator.CommunicationClient;
import fr.callalin.i3s.moteur2.communicator.CommunicationServer;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.exceptions.CommunicationException;
import fr.callalin.i3s.moteur2.exceptions.ProtocolException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.io.Parser;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.SAXException;

/**
 * The engine server: accepts client connections on the loopback address and turns each request
 * into a MoteurServer (a workflow run) or a call on the MoteurServer registered under its id.
 * <p>
 * Requests (see CommunicationClient for the wire format):
 * <ul>
 * <li>"run", workflow document, execution mode, grid execution mode, grid temporary folder or null,
 * ninputs, nlistitems, mean, stdev, random input flag, list of (input name, MoteurServer.writeData
 * of its array)..., list of the user's grid credentials (login, password, DN, VO, passphrase,
 * certificate and key paths) and servers (MyProxy host and port, VOMS DN, name, port and host):
 * starts a run; replied by MoteurServer's constructor.</li>
 * <li>"connect", id, key: MoteurServer.connect; "disconnect", id, connection id; "stop", id, key.</li>
 * </ul>
 * A request naming no registered workflow is answered (false, message).
 */
public class MoteurDaemon {

	/** The port of the client's default server (ClientPreferences). */
	public static final int DEFAULT_PORT = 9000;

	/**
	 * Shared by every connection thread; it is only touched through the static synchronized
	 * methods below.
	 */
	private static final HashMap<Integer, MoteurServer> servers = new HashMap<Integer, MoteurServer>();

	private final ServerSocket serverSocket;
	private final Log log;

	/** Usage: MoteurDaemon [port] */
	public static void main(String[] args) throws IOException {
		ProxyConfiguration.initConfiguration();
		ServerPreferences prefs = ServerPreferences.getPreferences();
		Log log = new Log(prefs.getLogLevel());
		// A non-numeric port argument throws NumberFormatException, so main fails before anything
		// is bound.
		MoteurDaemon daemon = new MoteurDaemon(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, log);
		log.print("moteur2 server " + ServerPreferences.getVersion() + " listening on 127.0.0.1:" + daemon.getPort());
		daemon.run();
	}

	public MoteurDaemon(int port, Log log) throws IOException {
		this.log = log;
		// Backlog of 50, bound to the loopback address, so only local processes can connect. Port
		// 0 takes any free port, which getPort then reports.
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts connections until close() is called, each served by a thread of its own. */
	public void run() {
		while (!serverSocket.isClosed()) {
			try {
				// close() from another thread makes accept throw. The isClosed check below keeps
				// that from being logged as a failure.
				final Socket socket = serverSocket.accept();
				final CommunicationServer communicator = new CommunicationServer(socket);
				Thread thread = new Thread(() -> serve(communicator), "moteur2 client " + socket.getPort());
				// Daemon threads do not keep the JVM alive once the accept loop has ended.
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				if (!serverSocket.isClosed())
					log.warning("connection failed", e);
			}
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	public static synchronized void registerServer(int id, MoteurServer server) {
		servers.put(id, server);
	}

	public static synchronized void unregisterServer(int id) {
		servers.remove(id);
	}

	public static synchronized MoteurServer getServer(int id) {
		return servers.get(id);
	}

	private void serve(CommunicationServer communicator) {
		// the workflow this client follows, left when the connection ends
		MoteurServer joined = null;
		try {
			while (true) {
				ArrayList<Object> request = communicator.read();
				String command = CommunicationClient.getString(request, 0);
				if (command.equals("run")) {
					MoteurServer server = run(communicator, request);
					// Only a run that got a nonzero id is followed and left when the connection
					// ends.
					if (server != null && server.getId() != 0)
						joined = server;
					continue;
				}
				// Every other request has an int id at position 1 and an int at position 2, which
				// is a key or a connection id. A missing or mistyped value throws
				// ProtocolException, which ends the connection after an error reply.
				int id = CommunicationClient.getInt(request, 1);
				int key = CommunicationClient.getInt(request, 2);
				MoteurServer server = getServer(id);
				if (server == null)
					communicator.reply(false, "no workflow " + id + " on this server");
				else if (command.equals("connect")) {
					server.connect(communicator, key);
					joined = server;
				} else if (command.equals("disconnect")) {
					server.disconnect(key);
					// Leaving with this connection's own id stops it being followed, so it is not
					// left a second time at the end.
					if (key == communicator.hashCode())
						joined = null;
				} else if (command.equals("stop"))
					server.stop(key);
				else
					communicator.reply(false, "unknown request " + command);
			}
		} catch (CommunicationException e) {
			// connection closed
		} catch (ProtocolException | RuntimeException e) {
			// After a bad request the connection is closed. A failure to send the error reply is
			// ignored because the connection goes anyway.
			log.warning("invalid request: " + e);
			try {
				communicator.reply(false, "invalid request: " + e);
			} catch (CommunicationException e2) {
			}
		}
		// Leave the followed workflow under this connection's id before the socket closes.
		if (joined != null)
			joined.disconnect(communicator.hashCode());
		communicator.close();
	}

	/** Reads a run request and starts the run; returns null when the request is refused. */
	private MoteurServer run(CommunicationServer communicator, ArrayList<Object> request)
			throws ProtocolException, CommunicationException {
		Workflow workflow;
		Constants.ExecutionMode mode;
		Constants.GridExecMode gaswMode;
		try {
			// A parse error or an unknown enum name is answered here and the connection stays
			// open. Later errors in this method throw and close it.
			workflow = new Parser().parse(CommunicationClient.getString(request, 1));
			mode = Constants.ExecutionMode.valueOf(CommunicationClient.getString(request, 2));
			gaswMode = Constants.GridExecMode.valueOf(CommunicationClient.getString(request, 3));
		} catch (SAXException | IOException | IllegalArgumentException e) {
			communicator.reply(false, "invalid run request: " + e.getMessage());
			return null;
		}
		// A null on the wire means no temporary folder.
		String tmpDir = request.size() > 4 && request.get(4) != null ? CommunicationClient.getString(request, 4) : null;

		HashMap<Input, DataArray> inputs = new HashMap<Input, DataArray>();
		ArrayList<Object> list = CommunicationClient.getList(request, 10);
		// The list alternates an input name with its encoded data. readData returns the datum and
		// the position after it, so i skips encodings of any length.
		for (int i = 0; i < list.size();) {
			String name = CommunicationClient.getString(list, i++);
			Processor p = workflow.getProcessor(name);
			if (!(p instanceof Input))
				throw new ProtocolException("no input " + name + " in workflow " + workflow.getName());
			AbstractMap.SimpleEntry<Data, Integer> data = MoteurServer.readData(list, i, ((Input) p).getType());
			if (!data.getKey().isArray())
				throw new ProtocolException("the data of input " + name + " are not an array");
			inputs.put((Input) p, (DataArray) data.getKey());
			i = data.getValue();
		}
		// no data: a simulation makes its own inputs
		if (inputs.isEmpty())
			inputs = null;

		// the user's grid credentials and servers
		ArrayList<Object> grid = CommunicationClient.getList(request, 11);
		// Grid list positions: 0 login, 1 password, 2 DN, 3 VO, 4 passphrase, 5 certificate, 6
		// key, 7 MyProxy host, 8 its port, 9 VOMS DN, 10 name, 11 port, 12 host. A wrong type or a
		// short list throws a RuntimeException, which serve reports.
		GridUserCredentials user = new GridUserCredentials(grid.get(5) == null ? null : new File((String) grid.get(5)),
				grid.get(6) == null ? null : new File((String) grid.get(6)), (String) grid.get(4), (String) grid.get(3));
		user.setLogin((String) grid.get(0));
		user.setPassword((String) grid.get(1));
		if (grid.get(2) != null)
			user.setDistinguishedName((String) grid.get(2));
		MyproxyServer myproxy = new MyproxyServer((String) grid.get(7), CommunicationClient.getInt(grid, 8));
		VOMSServer voms = new VOMSServer((String) grid.get(9), (String) grid.get(10), CommunicationClient.getInt(grid, 11),
				(String) grid.get(12));

		// The MoteurServer constructor sends the reply. The page name is the workflow hash in hex,
		// e.g. hash 255 gives "moteur2-ff.html".
		return new MoteurServer(communicator, workflow, mode, gaswMode, tmpDir == null ? null : new File(tmpDir),
				user, myproxy, voms, CommunicationClient.getInt(request, 5), CommunicationClient.getInt(request, 6),
				CommunicationClient.getInt(request, 7), CommunicationClient.getInt(request, 8),
				CommunicationClient.getBool(request, 9), inputs, log,
				"moteur2-" + Integer.toHexString(workflow.hashCode()) + ".html");
	}
}
