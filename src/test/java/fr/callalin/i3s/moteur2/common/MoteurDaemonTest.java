/*
 * Runs workflows on a MoteurDaemon started once on a free loopback port. Each run goes through a
 * Moteur2 client whose listener records events as strings. start points the client preferences'
 * server list at the daemon, so every test shares the same daemon and preferences. Tests that
 * rewrite server or client preferences save them back in a finally block. Other tests check data
 * encoding, key checks, reconnection statistics, the HTML page, a web-service workflow and a GASW
 * grid run.
 */
package fr.callalin.i3s.moteur2.common;

import static org.junit.jupiter.api.Assertions.*;

import fr.callalin.i3s.moteur2.common.Constants.GridExecMode;
import fr.callalin.i3s.moteur2.common.Moteur2.ProcessorStatistics;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.exceptions.CommunicationException;
import fr.callalin.i3s.moteur2.execution.ExecutionTest;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.execution.WorkflowListener;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WebService;
import fr.callalin.i3s.moteur2.services.ServerName;

import bralatro.GridTestSetup;
import bralatro.access.GridUserCredentials;
import bralatro.proxy.myproxy.GlobusMyproxy;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Workflows run by the server (MoteurDaemon on a free loopback port) for a Moteur2 client. */
class MoteurDaemonTest {

	/**
	 * Shared by every test, started in start and closed in stop.
	 */
	static MoteurDaemon daemon;

	/** The events the client hands on. */
	static class Recorder implements WorkflowListener {
		/**
		 * Synchronized because events are added from the client's threads while the test reads
		 * them.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Released once, by executionCompleted; tests wait on it to know the run ended.
		 */
		final CountDownLatch done = new CountDownLatch(1);

		public void executionStarted(Workflow w, int id, int key) {
			events.add("started");
		}

		public void executionCompleted(Workflow w, boolean completed) {
			events.add("completed");
			done.countDown();
		}

		public void processorRun(Workflow w, Processor p) {
			events.add("run " + p.getName());
		}

		public void processorFailed(Workflow w, Processor p, int n, boolean completed, String error) {
			events.add("failed " + p.getName() + ": " + error);
		}

		public void processorRan(Workflow w, Processor p, int n, boolean c, DataLine l, HashMap<OutputPort, Data> out) {
			// The produced values are appended so a test can match an event such as "ran dot
			// [110]".
			events.add("ran " + p.getName() + (out == null ? "" : " " + out.values()));
		}

		public void processorReceived(Workflow w, Processor p, String port, DataItem item) {
			events.add("received " + p.getName() + " " + item);
		}
	}

	@TempDir
	Path tmp;

	@BeforeAll
	static void start() throws Exception {
		// Port 0 lets the daemon take any free port, read back through getPort.
		daemon = new MoteurDaemon(0, new Log(0));
		// run does not return while the daemon serves, so it gets its own thread.
		new Thread(daemon::run).start();
		ArrayList<ServerName> servers = ClientPreferences.getPreferences().getServerNames();
		servers.clear();
		// The client then reaches this daemon by loopback address and its actual port.
		servers.add(new ServerName("127.0.0.1", daemon.getPort()));
	}

	@AfterAll
	static void stop() throws Exception {
		daemon.close();
	}

	/**
	 * inputValues alternates names and lists: ("xs", List.of(1, 2)) puts a DataArray [1, 2] on
	 * Input xs. An odd count fails on the missing value.
	 */
	static Workflow load(String name, Object... inputValues) throws Exception {
		Workflow w = new Workflow(new File("src/test/resources/execution/" + name), new Log(0));
		for (int i = 0; i < inputValues.length; i += 2)
			w.getDataSet().getData().put((Input) w.getProcessor((String) inputValues[i]),
					new DataArray((List<?>) inputValues[i + 1]));
		return w;
	}

	static Moteur2 run(Workflow w, Recorder events) {
		Moteur2 client = new Moteur2(w, events, Constants.ExecutionMode.REAL);
		// If the start fails, the client's error text becomes the assertion message.
		assertTrue(client.startExecution(), client.getError());
		return client;
	}

	@Test
	void runFollowedThenReconnectedWithItsStatistics() throws Exception {
		Recorder events = new Recorder();
		Moteur2 client = run(load("beanshell.gwendia", "xs", List.of(1, 2), "ys", List.of(10, 20)), events);
		assertTrue(events.done.await(30, TimeUnit.SECONDS), "the run did not end");
		for (String e : new String[] {"started", "run cross", "ran dot [110]", "received sums 22", "completed"})
			assertTrue(events.events.contains(e), e);
		// The "fail" processor's failure text is expected to contain "no two".
		assertTrue(events.events.stream().anyMatch(e -> e.startsWith("failed fail") && e.contains("no two")));
		client.disconnect();

		// Reconnects by id and key after disconnecting, to read the finished run's state back from
		// the daemon.
		Moteur2 again = Moteur2.connect(client.getId(), client.getKey(), null);
		assertTrue(again.isCompleted());
		HashMap<String, ProcessorStatistics> stats = new HashMap<String, ProcessorStatistics>();
		for (ProcessorStatistics s : again.getStatistics())
			stats.put(s.getName(), s);
		// One statistics entry per processor in the workflow.
		assertEquals(again.getWorkflow().getAllProcessors().size(), stats.size());
		// cross pairs every x with every y: 2 × 2 = 4 runs.
		assertEquals(4, stats.get("cross").getNRuns());
		// Port "a" received both xs items followed by the end-of-array marker.
		assertEquals("[1, 2, <end of array>]", stats.get("cross").getReceived().get("a").toString());
		TreeSet<String> sums = new TreeSet<String>();
		// A TreeSet sorts the sums, since runs may finish in any order: 1+10, 2+10, 1+20 and 2+20
		// give 11, 12, 21 and 22.
		for (Data d : stats.get("cross").getProduced().get("s"))
			sums.add(d.toString());
		assertEquals("[11, 12, 21, 22]", sums.toString());
		assertTrue(stats.get("fail").getFailures().get(0).contains("no two"));
		again.disconnect();
	}

	static List<String> simulate(Workflow w) throws Exception {
		Recorder events = new Recorder();
		Moteur2 client = new Moteur2(w, events, Constants.ExecutionMode.SIMULATION);
		assertTrue(client.startExecution(), client.getError());
		assertTrue(events.done.await(60, TimeUnit.SECONDS), "the run did not end");
		// Keeps only the items received by sums that are labelled cross_s(...).
		return events.events.stream().filter(e -> e.startsWith("received sums cross_s(")).toList();
	}

	@Test
	void simulationHandsOnTheLabelsOfIntegerPorts() throws Exception {
		List<String> sums = simulate(load("beanshell.gwendia", "xs", List.of(1, 2), "ys", List.of(10, 20)));
		assertEquals(4, sums.size(), sums.toString());
		// The label names the values of the integer inputs, here x = 2 and y = 20.
		assertTrue(sums.contains("received sums cross_s(2, 20)"), sums.toString());
	}

	@Test
	void simulationWithoutDataMakesThePreferencesInputs() throws Exception {
		int n = ClientPreferences.getPreferences().getNInputs();
		// With no data given, each input gets getNInputs() items, so cross sends n × n labels to
		// sums.
		assertEquals(n * n, simulate(load("beanshell.gwendia")).size());
	}

	@Test
	void inputWithAnEmptyNestedListReadsBackAsSent() throws Exception {
		// writeData flattens the nested arrays into one list, including the empty first element.
		ArrayList<Object> values = MoteurServer.writeData(new DataArray(List.of(List.of(), List.of("x"))));
		AbstractMap.SimpleEntry<Data, Integer> read = MoteurServer.readData(values, 0, String.class);
		DataArray list = (DataArray) read.getKey();
		// readData returns the position after the data it read. Equality with the size shows the
		// whole list was used.
		assertEquals(values.size(), (int) read.getValue());
		assertEquals(0, ((DataArray) list.get(0)).size());
		assertEquals("x", ((DataArray) list.get(1)).get(0).toString());
	}

	@Test
	void wrongKeyIsRefusedAndTheRightOneStopsTheRun() throws Exception {
		Recorder events = new Recorder();
		Moteur2 client = run(load("slow.gwendia", "xs", List.of(1)), events);
		CommunicationException refused = assertThrows(CommunicationException.class,
				() -> Moteur2.connect(client.getId(), client.getKey() + 1, null));
		assertTrue(refused.getMessage().contains("refused"));
		long start = System.currentTimeMillis();
		// Polls every 20 ms, for at most 10 seconds, until slow has started, so the stop hits a
		// running processor.
		while (!events.events.contains("run slow") && System.currentTimeMillis() - start < 10000)
			Thread.sleep(20);
		client.stopExecution();
		// The stop must end the run within 2 seconds, before slow produces its result.
		assertTrue(events.done.await(2000, TimeUnit.MILLISECONDS));
		assertFalse(events.events.contains("ran slow"));
	}

	@Test
	void htmlRendererWritesThePageOfTheRun() throws Exception {
		ServerPreferences prefs = ServerPreferences.getPreferences();
		File config = tmp.resolve("server.conf").toFile();
		// Saved with the flag true and the temp folder, so the test looks for the page under that
		// folder. The finally block saves false and null back.
		prefs.save(config, true, tmp.toString(), null, 0, 2, null, "extension", "localhost", 9006, "localhost", 5010);
		try {
			Recorder events = new Recorder();
			Moteur2 client = run(load("beanshell.gwendia", "xs", List.of(1, 2), "ys", List.of(10, 20)), events);
			assertTrue(events.done.await(30, TimeUnit.SECONDS));
			Path page = tmp.resolve(MoteurDaemon.getServer(client.getId()).getHtmlRelativePath());
			String html = "";
			// Polls up to 100 times at 50 ms intervals, about 5 seconds, because the page may be
			// written after the completion event.
			for (int i = 0; i < 100 && !html.contains("completed"); i++, Thread.sleep(50))
				html = Files.exists(page) ? Files.readString(page) : "";
			assertTrue(html.contains("<b>completed</b>") && html.contains("fail: ") && html.contains("no two"), html);
			// The statistics table shows 4 runs for cross.
			assertTrue(html.contains("<td>cross</td><td>4</td>"), html);
		} finally {
			prefs.save(config, false, null, null, 0, 2, null, "extension", "localhost", 9006, "localhost", 5010);
		}
	}

	@Test
	void serverPreferencesWriteAPathWithAnAmpersandThatReadsBack() throws Exception {
		ServerPreferences prefs = ServerPreferences.getPreferences();
		File config = tmp.resolve("server.conf").toFile();
		// The ampersand must be escaped when written. Parsing the file back with a standard XML
		// parser checks that htmlRoot reads back unchanged.
		prefs.save(config, false, "/srv/R&D", null, 0, 2, null, "extension", "localhost", 9006, "localhost", 5010);
		try {
			org.w3c.dom.Document doc = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(config);
			assertEquals("/srv/R&D", ((org.w3c.dom.Element) doc.getElementsByTagName("html").item(0)).getAttribute("htmlRoot"));
		} finally {
			prefs.save(config, false, null, null, 0, 2, null, "extension", "localhost", 9006, "localhost", 5010);
		}
	}

	/** With the client preferences' credentials, as Moteur2 alone sends them; the calls run in parallel. */
	@Test
	void webServiceWorkflowOverSeveralItems() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a port number that is then used for the
		// endpoint.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Publishes ExecutionTest.Calc on that port so the add processor can call it.
		Endpoint endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/calc", new ExecutionTest.Calc());
		try {
			Workflow w = load("ws.gwendia", "xs", List.of(1, 2, 3, 4, 5, 6), "ys", List.of(10, 20, 30, 40, 50, 60));
			((WebService) w.getProcessor("add")).setWSDL(URI.create("http://127.0.0.1:" + port + "/calc?wsdl"));
			Recorder events = new Recorder();
			run(w, events);
			assertTrue(events.done.await(30, TimeUnit.SECONDS), events.events.toString());
			for (int i = 1; i <= 6; i++)
				assertTrue(events.events.contains("received sums " + 11 * i), events.events.toString());
		} finally {
			endpoint.stop();
		}
	}

	/** Needs the myproxy-server and VOMS stand-in of servers/bralatro/setup.sh. */
	@Test
	void gaswProcessorOnTheGridTakesItsProxyFromMyproxyWithTheClientsCredentials() throws Exception {
		GridUserCredentials owner = GridTestSetup.user();
		// The nanoTime suffix gives each run its own myproxy login, so runs do not collide.
		owner.setLogin("daemon" + System.nanoTime());
		owner.setPassword("bralatro-secret");
		// The credential is stored in myproxy before the run and destroyed in the finally block.
		new GlobusMyproxy(owner).store();
		// The grid mode lives in the client preferences file, so it is switched to GLITE here and
		// set back to LOCAL afterwards.
		gaswMode(GridExecMode.GLITE);
		try {
			Path in = Files.writeString(tmp.resolve("in.txt"), "abc");
			Workflow w = load("gasw.gwendia", "files", List.of(in.toUri().toString()));
			// as the window sets them
			w.setUserCredentials(new GridUserCredentials(owner.getLogin(), "bralatro-secret", "testvo"));
			w.setMyproxyServer(MyproxyServer.getDefaultMyproxyServer());
			w.setVomsServer(VOMSServer.getDefaultVOMSServer());
			Recorder events = new Recorder();
			run(w, events);
			assertTrue(events.done.await(30, TimeUnit.SECONDS), events.events.toString());
			// in.txt holds "abc", so sizes receives 3.
			assertTrue(events.events.contains("received sizes 3"), events.events.toString());
		} finally {
			gaswMode(GridExecMode.LOCAL);
			new GlobusMyproxy(owner).destroy();
		}
	}

	static void gaswMode(GridExecMode mode) throws Exception {
		ClientPreferences p = ClientPreferences.getPreferences();
		// Creates the config folder first, in case it does not exist yet.
		Files.createDirectories(p.getConfigFile().toPath().getParent());
		// Rewrites the whole client configuration with every current value except the grid
		// execution mode.
		p.save(p.getConfigFile(), p.getWarnings(), p.getAdvSim(), p.getDotPath(), p.getServerNames(), p.getServerIndex(),
				p.getNInputs(), p.getNArrayItems(), p.getMean(), p.getStDev(), p.isRandomInput(), p.getLogFile(),
				p.getLogLevel(), p.isRestartDot(), p.getPlugins(), mode, p.getSaveOutput(), p.getOutputFolder(),
				p.getOutputFilenameTemplate(), p.getGASWTempDir(), p.getMyproxyServer().getHost(),
				p.getMyproxyServer().getPort(), p.getVomsServer().getHost(), p.getVomsServer().getPort(),
				p.getVomsServer().getDN(), p.getVomsServer().getName(), p.getUserCertFile(), p.getUserKeyFile());
	}
}
