/*
 * Copies a file between two GridFTP URLs on the local server, using a one-hour proxy of the test
 * user.
 */
package bralatro.transfer;

import static org.junit.jupiter.api.Assertions.*;

import bralatro.GridTestSetup;
import bralatro.proxy.GliteProxy;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** Needs the test certificates, globus-gridftp-server and the VOMS stand-in of servers/bralatro/setup.sh. */
class GlobusFileSystemTest {

    @Test
    void copyMovesAFileBetweenGridftpLocations() throws Exception {
        GliteProxy proxy = new GliteProxy(GridTestSetup.user());
        proxy.init(3600);
        File folder = Files.createTempDirectory("gridftp").toFile();
        File source = new File(folder, "source.dat");
        Files.write(source.toPath(), "grid data".getBytes());

        GlobusFileSystem fileSystem = new GlobusFileSystem(proxy.getProxy());
        // The server runs on this machine, so the local temporary paths also serve as the GridFTP
        // paths; the 60 s limit fails the test instead of letting a stalled transfer hang it.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> fileSystem.copy(
                URI.create("gsiftp://localhost:2811" + source.getPath()),
                URI.create("gsiftp://localhost:2811" + folder.getPath() + "/copy.dat")));

        assertEquals("grid data", new String(Files.readAllBytes(new File(folder, "copy.dat").toPath())));
        proxy.delete();
    }
}
