/*
 * Runs the pool client in a child JVM whose working directory and home are both the test's
 * temporary directory, then checks the exit code and the combined output of bundle creation, usage
 * errors and a missing input. One test calls main in this JVM instead, so that it can read the
 * configuration singleton afterwards. run returns a two-element array, exit code then output,
 * which each test casts back. workflow writes the minimal workflow and input files that the
 * bundling command reads.
 */
package fr.evverex.creatis.shiwapool.client;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The pool client's commands that need no server, each run as the README's start command.
 */
class MainTest {

    /**
     * Banner of the usage text; tests look for it to tell that usage was printed, and compare its
     * position with later output.
     */
    static final String USAGE = "---Telnovel Pool Client---";

    /**
     * JUnit gives each test a fresh directory, passed to the child as both its working directory
     * and its home.
     */
    @TempDir
    Path dir;

    /** Runs Main in a child JVM from dir, with home as the user's home; gives exit code and output. */
    static Object[] run(Path home, Path dir, String... args) throws Exception {
        // The child uses this JVM's java binary and class path, so it sees the same classes;
        // headless mode needs no display, and the user.home override keeps the client's per-user
        // files in the temporary directory.
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), Main.class.getName()));
        command.addAll(Arrays.asList(args));
        // nanoTime in the name keeps the outputs of several runs in one test, as in the usage
        // loop, from overwriting each other.
        File out = dir.resolve("out-" + System.nanoTime() + ".txt").toFile();
        // stderr is merged into the same file, so assertions see both streams; writing to a file
        // rather than a pipe means the child never waits on an unread pipe.
        Process p = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true)
                .redirectOutput(out).start();
        // A two-minute limit: on timeout the child is killed and the test fails rather than
        // hanging.
        if (!p.waitFor(120, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("Main did not end: " + Arrays.toString(args));
        }
        // Index 0 is the Integer exit code, index 1 the whole output as text.
        return new Object[]{p.exitValue(), new String(Files.readAllBytes(out.toPath()))};
    }

    static void workflow(Path dir) throws Exception {
        // A Gwendia workflow with one uri source, no processors and no links.
        Files.write(dir.resolve("echo.gwendia"), ("<workflow name=\"echo\" version=\"0.1\"><interface>"
                + "<source name=\"InputPort_1\" type=\"uri\"/></interface><processors/><links/></workflow>").getBytes());
        Files.write(dir.resolve("input.xml"), "<inputdata/>".getBytes());
    }

    @Test
    void bundleGwendiaInWritesABundleThatReadBundlePrintsAfterAnUnknownOption() throws Exception {
        workflow(dir);
        // Options run left to right: the bundle is written first, the unknown --bogus prints
        // usage, and --readBundle then prints the new bundle, all in one run ending with exit code
        // 0.
        Object[] r = run(dir, dir, "--bundleGwendiaIn", "echo.gwendia", "input.xml", "b.zip",
                "--bogus", "--readBundle", "b.zip");
        String out = (String) r[1];
        assertEquals(0, r[0], out);
        // Usage must come before the bundle listing, so the unknown option is reported at its
        // place in the order.
        assertTrue(out.indexOf(USAGE) < out.indexOf(" Bundle: "), out);
        assertTrue(out.contains(" Title: workflow"), out);
        assertTrue(out.contains(" Description: Created by the TELNOVEL Pool client"), out);
        assertTrue(out.contains(" Language:gwendia"), out);
    }

    @Test
    void helpAndMissingOperandsPrintUsageAndExitOne() throws Exception {
        // -h asks for help, and each other case gives a command fewer operands than the test
        // expects it to need; every one must print usage and exit with 1.
        for (String[] args : new String[][]{{"-h"}, {"--readBundle"}, {"--bundleGwendiaIn", "a", "b"}, {"--scalability", "b.zip", "2"}}) {
            Object[] r = run(dir, dir, args);
            assertEquals(1, r[0], (String) r[1]);
            assertTrue(((String) r[1]).contains(USAGE), (String) r[1]);
        }
    }

    @Test
    void aMissingInputFileIsReportedAndNoBundleWritten() throws Exception {
        workflow(dir);
        // The input file is missing, so the command must fail with 1 and leave no zip behind.
        Object[] r = run(dir, dir, "--bundleGwendiaIn", "echo.gwendia", "missing.xml", "b.zip");
        assertEquals(1, r[0], (String) r[1]);
        assertTrue(((String) r[1]).contains("Could not read file"), (String) r[1]);
        assertFalse(Files.exists(dir.resolve("b.zip")));
    }

    @Test
    void configFileIsLoadedInPlaceOfTheDefaultOne() throws Exception {
        // main runs in this JVM here; user.home is pointed at the temporary directory so relative
        // paths resolve there, and the finally block restores it for later tests.
        String home = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        try {
            File custom = dir.resolve("custom.properties").toFile();
            Files.write(custom.toPath(), "pool.name=other-pool\nstatus.file=other/status.properties\n".getBytes());
            Main.main(new String[]{"--configFile", custom.getPath()});
            assertEquals("other-pool", ClientConfiguration.getInstance().getPoolName());
            // A relative status.file resolves against user.home: "other/status.properties" becomes
            // dir/other/status.properties.
            assertEquals(dir.resolve("other/status.properties").toFile(), ClientConfiguration.getInstance().getStatusFile());
            // The custom file sets no client name, yet it still reads as "client".
            assertEquals("client", ClientConfiguration.getInstance().getClientName());
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
