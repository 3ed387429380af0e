/*
 * Runs the pool client's command line through MainTest.run against a local XMPP server and a pool
 * started in start. Each test then checks the exit code, the captured output and the status files
 * the client writes. start registers four accounts suffixed with a per-run nonce, logs the pool in
 * under one of them, and builds the workflow, input and bundle that the tests submit. The whole
 * class is skipped when nothing listens on the XMPP port. Settings and status files go to each
 * test's own directory, while the pool and the bundle live in the class-wide directory. The last
 * two tests drive the receiver and the client service in process rather than through the command
 * line.
 */
package fr.evverex.creatis.shiwapool.client;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import fr.evverex.creatis.shiwapool.client.services.TelnovelUserClientService;
import fr.evverex.creatis.shiwapool.common.BundleHelpers;
import fr.evverex.creatis.shiwapool.common.Connection;
import fr.evverex.creatis.shiwapool.common.Receiver;
import fr.evverex.creatis.shiwapool.common.StatusHelpers;
import fr.evverex.creatis.shiwapool.server.PoolStandIn;

import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jivesoftware.smack.packet.Message;
import org.telnovel.desktop.data.description.TELNOVELBundle;

/**
 * The pool client's commands against prosody (started by .ci/run) and the pool stand-in, with
 * accounts of their own so that parallel runs don't share a login.
 */
class PoolJobsTest {

    /**
     * Pool step in milliseconds; the submit test sleeps four steps before it expects the job to be
     * complete.
     */
    static final long STEP = 300;
    /**
     * Nano time in base 36, appended to every account name so that concurrent runs register
     * distinct logins.
     */
    static String nonce = Long.toString(System.nanoTime(), 36);
    static PoolStandIn pool;

    @TempDir
    static Path shared;
    @TempDir
    Path dir;

    @BeforeAll
    static void start() throws Exception {
        boolean up;
        // A bare socket connect is the probe; any failure makes assumeTrue skip the class rather
        // than fail it.
        try (Socket s = new Socket("127.0.0.1", 5222)) {
            up = true;
        } catch (Exception ex) {
            up = false;
        }
        assumeTrue(up, "no XMPP server on 127.0.0.1:5222 (bash servers/pool/start.sh)");
        String config = new File("servers/pool/prosody.cfg.lua").getAbsolutePath();
        for (String name : new String[]{"client-", "pool-", "other-", "inproc-"}) {
            // Each registration must exit with 0; the pool and the clients log in with these names
            // and the password pw.
            Process p = new ProcessBuilder("prosodyctl", "--config", config, "register", name + nonce, "localhost", "pw")
                    .inheritIO().start();
            assertEquals(0, p.waitFor());
        }
        // The pool keeps its files under the class-wide directory, apart from each test's own
        // directory.
        pool = new PoolStandIn("localhost", 5222, shared.resolve("pool").toFile(), STEP);
        pool.start("pool-" + nonce, "pw");
        MainTest.workflow(shared);
        // The workflow file and input written just above are packed into b.zip, the bundle most
        // tests submit.
        BundleHelpers.createGwendiaInputBundle(shared.resolve("echo.gwendia").toFile(),
                shared.resolve("input.xml").toFile(), shared.resolve("b.zip").toString(), null);
    }

    @AfterAll
    static void stop() {
        // pool stays null when start was skipped or failed before creating it.
        if (pool != null) {
            pool.stop();
        }
    }

    /** A home whose default settings file logs in with this run's accounts. */
    Path home() throws Exception {
        // The file is rewritten on each call, and the test's own directory is returned so that
        // status files land there as well.
        Files.write(dir.resolve("telnovel-pool-client.properties"),
                ("client.name=client-" + nonce + "\nclient.password=pw\npool.name=pool-" + nonce + "\n").getBytes());
        return dir;
    }

    Properties statuses() throws Exception {
        // Default status path, relative to the test directory; it maps each instance id to its
        // status.
        return statuses("telnovel-pool/status.properties");
    }

    Properties statuses(String file) throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(dir.resolve(file).toFile())) {
            p.load(in);
        }
        return p;
    }

    @Test
    void submitBundleThenGetStatusThenGetOutputs() throws Exception {
        String bundle = shared.resolve("b.zip").toString();
        // run returns the exit code at index 0 and the captured output at index 1, which each
        // assertion prints on failure.
        Object[] r = MainTest.run(home(), dir, "--submitBundle", bundle);
        assertEquals(0, r[0], (String) r[1]);
        Properties p = statuses();
        assertEquals(1, p.size(), (String) r[1]);
        String id = p.stringPropertyNames().iterator().next();
        assertEquals("PENDING", p.getProperty(id));

        // Four pool steps give the job time to reach COMPLETED before its status and outputs are
        // requested.
        Thread.sleep(4 * STEP);
        r = MainTest.run(home(), dir, "--getStatus", id, "--getOutputs", id);
        assertTrue(((String) r[1]).contains("Workflow Instance " + id + " Status : COMPLETED"), (String) r[1]);
        assertEquals(0, r[0], (String) r[1]);
        File output = dir.resolve("telnovel-pool/bundles/" + id + ".zip").toFile();
        // The fetched output bundle must carry the same aggregated resource id as the submitted
        // one.
        assertEquals(new TELNOVELBundle(new File(bundle)).getAggregatedResource().getId(),
                new TELNOVELBundle(output).getAggregatedResource().getId());
    }

    @Test
    void configFileLogsInWithItsAccountAndRecordsInItsStatusFile() throws Exception {
        // The default settings hold a wrong password, so the run can pass only by using the
        // account in other.properties, and its status must appear in the alternate path named
        // there.
        Files.write(dir.resolve("telnovel-pool-client.properties"), ("client.name=client-" + nonce
                + "\nclient.password=wrong\npool.name=pool-" + nonce + "\n").getBytes());
        Files.write(dir.resolve("other.properties"), ("client.name=other-" + nonce
                + "\nclient.password=pw\nstatus.file=alt/status-a.properties\n").getBytes());
        Object[] r = MainTest.run(dir, dir, "--configFile", "other.properties", "--submitBundle", shared.resolve("b.zip").toString());
        assertEquals(0, r[0], (String) r[1]);
        assertEquals("[PENDING]", statuses("alt/status-a.properties").values().toString(), (String) r[1]);
    }

    @Test
    void submitGwendiaRecordsTheNewInstanceAsPending() throws Exception {
        Object[] r = MainTest.run(home(), dir, "--submitGwendia",
                shared.resolve("echo.gwendia").toString(), shared.resolve("input.xml").toString());
        assertEquals(0, r[0], (String) r[1]);
        assertEquals("[PENDING]", statuses().values().toString(), (String) r[1]);
    }

    @Test
    void aFailedSubmissionEndsTheRunInError() throws Exception {
        Files.write(dir.resolve("bad.zip"), "not a bundle".getBytes());
        // A file that is not a bundle makes submission end with exit code 1.
        Object[] r = MainTest.run(home(), dir, "--submitBundle", "bad.zip");
        assertEquals(1, r[0], (String) r[1]);
        assertTrue(((String) r[1]).contains("Could not read bundle"), (String) r[1]);
    }

    @Test
    void scalabilityWhoseSubmissionsAllFailStillWritesTheReport() throws Exception {
        Files.write(dir.resolve("bad.zip"), "not a bundle".getBytes());
        // Even when every submission fails, the run exits with 0 and writes a report named after
        // the last argument.
        Object[] r = MainTest.run(home(), dir, "--scalability", "bad.zip", "2", "bad");
        assertEquals(0, r[0], (String) r[1]);
        String report = new String(Files.readAllBytes(dir.resolve("bad.txt")));
        assertTrue(report.contains("* successfully submitted: 0 (0.0%)"), report);
    }

    @Test
    void scalabilityWritesTheReportAndTheTaskFlow() throws Exception {
        Object[] r = MainTest.run(home(), dir, "--scalability", shared.resolve("b.zip").toString(), "2", "run");
        assertEquals(0, r[0], (String) r[1]);
        String report = new String(Files.readAllBytes(dir.resolve("run.txt")));
        assertTrue(report.contains("* successfully submitted: 2 (100.0%)"), report);
        assertTrue(report.contains("* finished executions: 2 (100.0%)"), report);
        // The report lists the agent that ran the executions.
        assertTrue(report.contains("- agent@localhost\n"), report);
        // The task-flow image is named after the same last argument and must not be empty.
        assertTrue(Files.size(dir.resolve("task-flow-run.png")) > 0);
    }

    /** A connection of this JVM, as inproc-nonce. */
    static Connection connect() throws Exception {
        Connection c = new Connection("localhost", 5222);
        c.connect("inproc-" + nonce, "pw");
        return c;
    }

    @Test
    void aReceiverStoppedBeforeItRunsEnds() throws Exception {
        Connection c = connect();
        Receiver receiver = new Receiver(c, ClientMessageProcessor.getInstance());
        // Stopping before the thread starts must make run return at once; join waits at most ten
        // seconds before the liveness check.
        receiver.stop();
        Thread t = new Thread(receiver);
        t.start();
        t.join(10000);
        assertFalse(t.isAlive());
        c.disconnectClient();
    }

    @Test
    void repliesHandledBeforeSubmitAndGetOutputWaitAreNotLost() throws Exception {
        Files.write(dir.resolve("c.properties"), ("pool.name=pool-" + nonce + "\n").getBytes());
        // The configuration names the pool, and its status file is created before any submit
        // records into it.
        StatusHelpers.createStatusFile(ClientConfiguration.getInstance(dir.resolve("c.properties").toFile()).getStatusFile());
        Connection c = connect();
        TelnovelUserClientService service = TelnovelUserClientService.getInstance();
        service.setConnection(c);
        ClientMessageProcessor processor = ClientMessageProcessor.getInstance();
        // Snapshot of the latest instance and the bundle path; a change in either one marks a
        // reply as handled.
        String[] last = {processor.getLatestInstance() + processor.getBundlePath()};
        // Holds the caller, once its request is sent, until the pool's reply has been handled.
        c.getConnection().addPacketWriterListener(p -> {
            try {
                // Waits 100 ms at a time, for at most 100 tries (about ten seconds), until the
                // snapshot changes, then 200 ms more before the send returns.
                for (int i = 0; i < 100 && last[0].equals(processor.getLatestInstance() + processor.getBundlePath()); i++) {
                    Thread.sleep(100);
                }
                Thread.sleep(200);
            } catch (InterruptedException ex) {
            }
            last[0] = processor.getLatestInstance() + processor.getBundlePath();
        }, p -> p instanceof Message && ((Message) p).getSubject() != null);
        // Each call must return within 30 seconds, so a reply lost before the wait began shows as
        // a timeout.
        String id = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> service.submit(shared.resolve("b.zip").toFile()));
        assertNotNull(id);
        assertNotNull(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> service.getOutput(id)));
        c.disconnectClient();
    }
}
