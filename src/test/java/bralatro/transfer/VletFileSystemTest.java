/*
 * Copies a local file to two logical file names through VletFileSystem, checks the two replicas of
 * each and the entry's date, then copies the folder back to local disk.
 */
package bralatro.transfer;

import static org.junit.jupiter.api.Assertions.*;

import bralatro.GridTestSetup;
import bralatro.proxy.GliteProxy;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Needs the test certificates of servers/bralatro/setup.sh; the grid is the VL-e stand-in's folder. */
class VletFileSystemTest {

    @Test
    void copiesToTheCatalogueWithReplicasAndBack() throws Exception {
        // The VL-e configuration is set up before the proxy and the file system are made.
        VletConfiguration.initConfiguration();
        GliteProxy proxy = new GliteProxy(GridTestSetup.user());
        // This proxy has no VO attributes; the VO is given to the context instead.
        proxy.initRawProxy();
        File folder = Files.createTempDirectory("vlet").toFile();
        File local = new File(folder, "data.txt");
        Files.write(local.toPath(), "vlet data".getBytes());
        URI directory = URI.create("lfn://localhost:5010/grid/testvo/" + folder.getName());
        URI lfn = URI.create(directory + "/data.txt");
        VletFileSystem fileSystem = new VletFileSystem(
                new VletFileSystemContext(proxy.getProxy(), "testvo", Arrays.asList("se1", "se2")));

        fileSystem.copy(local.toURI(), lfn);

        assertTrue(fileSystem.exists(lfn));
        assertEquals(2, fileSystem.getReplicas(lfn).size());
        // The target lies in a second new folder beside the first one, and it still gets both
        // replicas.
        URI renamed = URI.create(directory + "-renamed/beta.txt");
        fileSystem.copy(local.toURI(), renamed);
        assertEquals(2, fileSystem.getReplicas(renamed).size());
        long age = System.currentTimeMillis() - fileSystem.getModificationTime(lfn);
        assertTrue(age >= 0 && age < 60000, "age " + age);

        File back = new File(folder, "back");
        fileSystem.copyDirectory(directory, back.toURI());
        assertEquals("vlet data", new String(Files.readAllBytes(new File(back, "data.txt").toPath())));
        // A name that was never copied is reported as missing.
        assertFalse(fileSystem.exists(URI.create(directory + "/missing.txt")));
        proxy.delete();
    }
}
