/*
 * Runs VPXIClient through a whole life cycle against a loopback server and skips when that server
 * or the ssh redirection is absent. It writes a node list and a task script, then deploys, submits
 * and polls the task, reconfigures, and terminates. It then checks that the server threads stop
 * and that one new two-line .log file is left in the working directory. The finally block removes
 * the files written in the working directory, under /tmp and in the temporary directory.
 */
package fr.callalin.i3s.moteur2.vpxi;

import static org.junit.jupiter.api.Assertions.*;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Needs the loopback stand-in started by servers/vpxi/start.sh (.ci/run starts it). */
class VPXIClientTest {

    private static boolean standInRuns() throws Exception {
        // Opening a socket on port 2222 only tests that something listens; the empty body closes
        // it at once.
        try (Socket s = new Socket("127.0.0.1", 2222)) {
        } catch (Exception e) {
            return false;
        }
        // The node address below must be sent to loopback by the machine's ssh settings.
        Process p = new ProcessBuilder("ssh", "-G", "10.131.0.1").start();
        String config = new String(p.getInputStream().readAllBytes());
        return config.contains("\nhostname 127.0.0.1\n") && config.contains("\nport 2222\n");
    }

    @Test
    void deploysSubmitsMonitorsReconfiguresAndTerminates() throws Exception {
        assumeTrue(standInRuns(), "VPXI stand-in not started (servers/vpxi/start.sh)");
        // A random name keeps this run's files apart from those of other runs.
        String name = "vpxi-" + UUID.randomUUID();
        Path nodes = Path.of("mynodes");
        Path script = Files.createTempDirectory("vpxi").resolve(name + ".sh");
        Path out = Path.of("/tmp", name + ".out");
        File manager = new File("/home/vxuser/infrastructure");
        // The working directory is listed before the run so that the log file the run creates can
        // be found afterwards.
        List<Path> before = Files.list(Path.of(".")).toList();
        try {
            Files.writeString(nodes, "vm-1, 10.131.0.1, clusterA-1\n");
            Files.writeString(script, "sleep 1\necho done > " + out + "\n");
            Set<Thread> threads = Thread.getAllStackTraces().keySet();
            VPXIClient.initialize(0, 3);
            VPXIClient.deploy_infrastructure("infra.vxdl");
            VPXIClient.submit("task1", script.toString(), "CLUSTERA");
            // getStatus reads 1 right after submit; the loop polls every 200 ms for up to 30 s
            // until it reads 0.
            assertEquals(1, VPXIClient.getStatus("task1"));
            long end = System.currentTimeMillis() + 30000;
            while (VPXIClient.getStatus("task1") != 0 && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
            // Asking for TASK1 in upper case finds the same task, so task lookups ignore case.
            assertEquals(0, VPXIClient.getStatus("TASK1"));
            assertEquals("done", Files.readString(out).trim());

            VPXIClient.reconfigure(2);
            List<String> lines = Files.readAllLines(manager.toPath());
            // The last line of the manager file must record the new stage, 2.
            assertEquals("topology 3 stage 2", lines.get(lines.size() - 1));

            VPXIClient.teminate();
            // Only threads that did not exist before initialize and belong to one of the two
            // server thread classes are joined, each for up to 5 s.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!threads.contains(thread) && (thread instanceof VPXIServer.SubmissionThread
                        || thread instanceof VPXIServer.VPXIMonitoringThread)) {
                    thread.join(5000);
                    assertFalse(thread.isAlive(), thread.toString());
                }
            }
            List<Path> logs = Files.list(Path.of(".")).filter(p -> !before.contains(p) && p.toString().endsWith(".log")).toList();
            assertEquals(1, logs.size());
            List<String> log = Files.readAllLines(logs.get(0));
            Files.delete(logs.get(0));
            assertEquals(2, log.size());
            // The second log line starts with the node address, status 0 and the task name.
            assertTrue(log.get(1).startsWith("10.131.0.1 0 task1 "), log.get(1));
        } finally {
            Files.deleteIfExists(nodes);
            for (String suffix : new String[] {".sh", ".sh.log", ".sh.launch", ".out"}) {
                Files.deleteIfExists(Path.of("/tmp", name + suffix));
            }
            Files.deleteIfExists(script);
            Files.deleteIfExists(script.getParent());
        }
    }
}
