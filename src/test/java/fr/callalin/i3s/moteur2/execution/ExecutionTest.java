/*
 * Runs workflows in the same process through Workflow.execute. A Recorder is set as server
 * listener, and its latch shows when each run ends. Results are then read from the Output
 * processors' saved item XML. The tests cover Beanshell with cross, dot and failures, the
 * AdvanceBeanshellInvoker, stopping a run, GASW in local and grid modes, task-run virtual
 * processors, SeD calls with persistent data, and web-service calls. Calc is public so
 * MoteurDaemonTest can publish it too.
 */
package fr.callalin.i3s.moteur2.execution;

import static org.junit.jupiter.api.Assertions.*;

import bralatro.GridTestSetup;
import bralatro.access.GridUserCredentials;
import bralatro.proxy.GliteProxy;
import bralatro.proxy.myproxy.GlobusMyproxy;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;
import diet.api.client.DietClient;
import diet.standin.DietStandIn;

import fr.callalin.i3s.moteur2.common.Constants.GridExecMode;
import fr.callalin.i3s.moteur2.data.Data;
import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataItem;
import fr.callalin.i3s.moteur2.data.DataLine;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.preferences.ServerPreferences;
import fr.callalin.i3s.moteur2.processor.Beanshell;
import fr.callalin.i3s.moteur2.processor.Input;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.Output;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;
import fr.callalin.i3s.moteur2.processor.WebService;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.jws.WebParam;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Workflows run through Workflow.execute with each processor kind. */
public class ExecutionTest {

	@TempDir
	Path tmp;

	/** Records the events of a run and lets the test wait for its end. */
	static class Recorder implements WorkflowListener {
		/**
		 * Synchronized because run threads add events while the test reads the list.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		/**
		 * Released by executionCompleted; tests wait on it for the end of a run.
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

		public void processorRan(Workflow w, Processor p, int n, boolean completed, DataLine line,
				HashMap<OutputPort, Data> produced) {
			// Only the processor name is recorded, unlike the daemon test's recorder.
			events.add("ran " + p.getName());
		}

		public void processorReceived(Workflow w, Processor p, String port, DataItem item) {
			events.add("received " + p.getName());
		}
	}

	static Workflow load(String name) throws Exception {
		return new Workflow(new File("src/test/resources/execution/" + name), new Log(0));
	}

	/**
	 * Starts run 1 in LOCAL mode without grid settings and waits up to 30 seconds for completion.
	 */
	static Recorder run(Workflow w, HashMap<Input, DataArray> inputs) throws Exception {
		Recorder server = new Recorder();
		w.setServerListener(server);
		w.execute(1, GridExecMode.LOCAL, null, null, null, null, inputs, new Log(0));
		assertTrue(server.done.await(30, TimeUnit.SECONDS), "the run did not end");
		return server;
	}

	/**
	 * Arguments alternate names and lists, as in inputs(w, "xs", List.of(1, 2)). An odd count
	 * fails on the missing value.
	 */
	static HashMap<Input, DataArray> inputs(Workflow w, Object... nameValues) {
		HashMap<Input, DataArray> in = new HashMap<Input, DataArray>();
		for (int i = 0; i < nameValues.length; i += 2)
			in.put((Input) w.getProcessor((String) nameValues[i]), new DataArray((List<?>) nameValues[i + 1]));
		return in;
	}

	/** The saved items of an output. */
	static String output(Workflow w, String name) {
		String s = ((Output) w.getProcessor(name)).getOutputString();
		// Cuts the text before the first item. An output without items makes indexOf return -1 and
		// substring throw.
		return s.substring(s.indexOf("<item"));
	}

	@Test
	void beanshellWorkflowRunsWithCrossDotAndAFailure() throws Exception {
		Workflow w = load("beanshell.gwendia");
		Recorder listener = new Recorder();
		w.addListener(listener);
		// The workflow listener added above and the server listener set by run both receive the
		// events.
		Recorder server = run(w, inputs(w, "xs", List.of(1, 2), "ys", List.of(10, 20)));
		assertTrue(listener.done.await(10, TimeUnit.SECONDS));
		for (String e : new String[] {"started", "run cross", "ran dot", "received sums", "completed"})
			assertTrue(listener.events.contains(e), e);
		assertTrue(server.events.stream().anyMatch(e -> e.startsWith("failed fail") && e.contains("no two")));
		File out = tmp.resolve("out.xml").toFile();
		w.saveOutputs(out);
		String saved = Files.readString(out.toPath());
		// The cross index gives the xs position first, then ys: "0 1" holds 1 + 20 = 21 and "1 0"
		// holds 2 + 10 = 12.
		for (String item : new String[] {"\"0 0\">11<", "\"0 1\">21<", "\"1 0\">12<", "\"1 1\">22<",
				"\"0\">110<", "\"1\">140<", "\"1\">2<"})
			assertTrue(saved.contains(item), item);
		String kept = saved.substring(saved.indexOf("name=\"kept\""));
		// From the "kept" output onward, item 0 holds 1 and no value 2 appears.
		assertTrue(kept.contains("\"0\">1<") && !kept.contains(">2<"), kept);
	}

	/** xs to inc (r = a + 1, run by AdvanceBeanshellInvoker) to rs. */
	static Workflow advance() {
		Workflow w = new Workflow("advance");
		// The anonymous subclass replaces the invoker with the workflow's AdvanceBeanshellInvoker.
		Beanshell inc = new Beanshell(w, "inc", null, null) {
			public Invoker getInvoker() {
				return AdvanceBeanshellInvoker.getInvoker(workflow);
			}
		};
		inc.addInputPort(new InputPort("a", inc, 0, Integer.class));
		inc.addOutputPort(new OutputPort("r", inc, 0, Integer.class));
		// The short sleep makes invocations overlap in time.
		inc.setCode("Thread.sleep(2); r = a + 1;");
		for (Processor p : new Processor[] {new Input(w, "xs", Integer.class), inc, new Output(w, "rs", Integer.class)})
			w.addProcessor(p);
		w.addEdge("xs", "out", "inc", "a");
		w.addEdge("inc", "r", "rs", "in");
		return w;
	}

	@Test
	void advanceBeanshellInvokerRunsABatchShortOfAStage() throws Exception {
		Workflow w = advance();
		run(w, inputs(w, "xs", List.of(1, 2, 3))); // three invocations: fewer than the first stage's five
		String rs = output(w, "rs");
		// r = a + 1: input 1 at index 0 gives 2, and input 3 at index 2 gives 4.
		assertTrue(rs.contains("\"0\">2<") && rs.contains("\"2\">4<"), rs);
	}

	@Test
	void advanceBeanshellInvokersOfTwoRunsAtOnceKeepTheirVariables() throws Exception {
		List<Integer> xs = new ArrayList<Integer>();
		// Fifty items give each run several batches that overlap with the other run.
		for (int i = 0; i < 50; i++)
			xs.add(i);
		Workflow w1 = advance(), w2 = advance();
		Recorder first = new Recorder();
		w1.setServerListener(first);
		// execute is called without waiting, so w1 is still running while w2 runs.
		w1.execute(1, GridExecMode.LOCAL, null, null, null, null, inputs(w1, "xs", xs), new Log(0));
		run(w2, inputs(w2, "xs", xs));
		assertTrue(first.done.await(30, TimeUnit.SECONDS));
		// getFailures is null when a processor recorded no failure.
		assertNull(w1.getProcessor("inc").getFailures());
		assertNull(w2.getProcessor("inc").getFailures());
	}

	@Test
	void stopExecutionEndsARun() throws Exception {
		Workflow w = load("slow.gwendia");
		Recorder server = new Recorder();
		w.setServerListener(server);
		w.execute(1, GridExecMode.LOCAL, null, null, null, null, inputs(w, "xs", List.of(1)), new Log(0));
		long start = System.currentTimeMillis();
		// Polls every 20 ms, for at most 10 seconds, until slow has started, so stopExecution
		// interrupts it mid-run.
		while (!server.events.contains("run slow") && System.currentTimeMillis() - start < 10000)
			Thread.sleep(20);
		w.stopExecution();
		// The run must end within 1.5 seconds, with no result from slow.
		assertTrue(server.done.await(1500, TimeUnit.MILLISECONDS));
		assertFalse(server.events.contains("ran slow"));
	}

	/** Needs the myproxy-server and VOMS stand-in of servers/bralatro/setup.sh for the grid runs. */
	@Test
	void gaswProcessorRunsLocallyAndOnTheGridStandInWithAMyproxyProxy() throws Exception {
		Path in = Files.writeString(tmp.resolve("in.txt"), "abc");
		GridUserCredentials owner = GridTestSetup.user();
		// The nanoTime suffix gives each run its own myproxy login.
		owner.setLogin("wf" + System.nanoTime());
		owner.setPassword("bralatro-secret");
		new GlobusMyproxy(owner).store();
		GridUserCredentials user = new GridUserCredentials(owner.getLogin(), "bralatro-secret", "testvo");
		try {
			// Each mode loads a fresh workflow and recorder, so no state carries over between
			// modes.
			for (GridExecMode mode : new GridExecMode[] {GridExecMode.LOCAL, GridExecMode.GLITE, GridExecMode.DIRAC}) {
				Workflow w = load("gasw.gwendia");
				Recorder server = new Recorder();
				w.setServerListener(server);
				// DIRAC without credentials: no proxy
				w.execute(1, mode, null, mode == GridExecMode.DIRAC ? null : user, MyproxyServer.getDefaultMyproxyServer(),
						VOMSServer.getDefaultVOMSServer(), inputs(w, "files", List.of(in.toUri().toString())), new Log(0));
				assertTrue(server.done.await(30, TimeUnit.SECONDS));
				if (mode == GridExecMode.DIRAC) {
					// Without credentials, the up processor fails with "no valid grid proxy", and
					// the output checks are skipped.
					assertTrue(server.events.stream().anyMatch(e -> e.startsWith("failed up") && e.contains("no valid grid proxy")));
					continue;
				}
				String upper = output(w, "upper");
				// The item text between its first '>' and "</item>" is a file URI.
				upper = upper.substring(upper.indexOf('>') + 1, upper.indexOf("</item>"));
				// "abc" written to in.txt comes back as "ABC".
				assertEquals("ABC", Files.readString(Path.of(URI.create(upper))), mode.name());
				assertTrue(output(w, "sizes").contains(">3<"), mode.name());
				if (mode == GridExecMode.GLITE)
					assertTrue(new GliteProxy(w.getProxy()).isValid());
			}
		} finally {
			new GlobusMyproxy(owner).destroy();
		}
	}

	@Test
	void virtualProcRunsThroughTask() throws Exception {
		Workflow w = load("vproc.gwendia");
		run(w, inputs(w, "ns", List.of("2", "3")));
		String[] items = output(w, "squares").split("<item index=\"");
		// Splitting on the item tag gives the leading text plus two items.
		assertEquals(3, items.length);
		for (int i = 1; i < 3; i++) {
			String path = items[i].substring(items[i].indexOf('>') + 1, items[i].indexOf('<'));
			// Item 0 comes from "2" and holds 4; item 1 comes from "3" and holds 9.
			assertEquals(items[i].startsWith("0") ? "4" : "9", Files.readString(Path.of(path)).trim());
		}
	}

	@Test
	void sedProcessorsCallDietAndPersistentDataIsFreed() throws Exception {
		// the port of $MOTEUR2/client_java.cfg (src/test/resources/execution)
		try (Socket s = new Socket("127.0.0.1", 12819)) {
		} catch (IOException notRunning) {
			DietStandIn.start(12819, DietStandIn.DEFAULT_MA_NAME);
		}
		Path in = Files.writeString(tmp.resolve("in.txt"), "some text");
		Workflow w = load("sed.gwendia");
		run(w, inputs(w, "xs", List.of(200, 1), "ys", List.of(100, 2), "files", List.of(in.toString())));
		String sums = output(w, "sums");
		// From the sums items: 200 + 100 = 300 at index 0, and 1 + 2 = 3 at index 1.
		assertTrue(sums.contains("\"0\">300<") && sums.contains("\"1\">3<"), sums);
		String again = output(w, "again"); // a SeD output into a SeD
		assertTrue(again.contains("\"0\">400<") && again.contains("\"1\">5<"), again);
		String copy = output(w, "copies");
		assertEquals("some text", Files.readString(Path.of(copy.substring(copy.indexOf('>') + 1, copy.indexOf("</item>")))));
		// runFinalization, which follows the completion event in the run's thread, freed the
		// persistent data: a second free fails
		for (Thread t : Thread.getAllStackTraces().keySet())
			for (StackTraceElement e : t.getStackTrace())
				if (e.getClassName().equals(Workflow.class.getName()) && e.getMethodName().equals("run"))
					t.join(5000);
		// The run registered two persistent data handlers.
		assertEquals(2, w.getTable().getSize());
		for (int i = 0; i < w.getTable().getSize(); i++)
			assertNotEquals(0, DietClient.diet_free_persistent_data(w.getTable().getHandler(i)));
	}

	@javax.jws.WebService(targetNamespace = "http://calc.test/")
	public static class Calc {
		/**
		 * Published on loopback by both test classes as the service behind the add processor.
		 */
		public int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
			return a + b;
		}
	}

	@Test
	void webServiceProcessorCallsAServiceOnLoopback() throws Exception {
		int port;
		// Binding port 0 and closing the socket yields a port number for the endpoint.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// the preferences of this test, not those of the user's home
		ServerPreferences.getPreferences(new File("src/test/resources/execution/server.conf"));
		// The service must stay published for the whole test; the finally block stops it.
		Endpoint endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/calc", new Calc());
		try {
			Workflow w = load("ws.gwendia");
			((WebService) w.getProcessor("add")).setWSDL(URI.create("http://127.0.0.1:" + port + "/calc?wsdl"));
			for (int run = 0; run < 2; run++) { // a second run of the same workflow too
				Recorder server = new Recorder();
				w.setServerListener(server);
				// Credentials are passed, though the call goes to a local service.
				w.execute(1, GridExecMode.LOCAL, null, new GridUserCredentials("user", "secret", "vo"), null, null,
						inputs(w, "xs", List.of(1, 2), "ys", List.of(40, 50)), new Log(0));
				assertTrue(server.done.await(30, TimeUnit.SECONDS));
				String sums = output(w, "sums");
				// 1 + 40 = 41 at index 0 and 2 + 50 = 52 at index 1, on both runs.
				assertTrue(sums.contains("\"0\">41<") && sums.contains("\"1\">52<"), sums);
			}
		} finally {
			endpoint.stop();
		}
	}
}
