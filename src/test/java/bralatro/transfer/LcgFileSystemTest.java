/*
 * Runs LcgFileSystem against the command-line tools on PATH: an upload to a logical file name with
 * replicas, replacement of an existing entry, dates, listing and download, plus the failures for
 * an entry that cannot be deleted and for a missing source.
 */
package bralatro.transfer;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Needs the lcg/lfc stand-in tools on PATH (servers/bralatro/setup.sh). */
class LcgFileSystemTest {

    /**
     * The folder the tools keep the grid in; replicas land under se/ and the storage element's
     * name, followed by the logical path.
     */
    static final String ROOT = System.getenv("BRALATRO_GRID_ROOT") != null ? System.getenv("BRALATRO_GRID_ROOT")
            : "/tmp/bralatro-grid";

    @Test
    void uploadsReplicatesDatesListsAndDownloadsAFile() throws Exception {
        File folder = Files.createTempDirectory("lcg").toFile();
        File local = new File(folder, "data.txt");
        Files.write(local.toPath(), "lcg data".getBytes());
        // The temporary folder's name keeps each run's logical path apart from those of earlier
        // runs.
        String path = "/grid/testvo/" + folder.getName() + "/data.txt";
        URI lfn = URI.create("lfn://localhost:5010" + path);
        LcgFileSystem fileSystem = new LcgFileSystem(local, "testvo", Arrays.asList("se1", "se2"));

        fileSystem.copy(local.toURI(), lfn);
        fileSystem.copy(local.toURI(), lfn); // an existing entry is replaced

        assertTrue(fileSystem.exists(lfn));
        // Each of the two storage elements given at construction holds a replica.
        assertTrue(new File(ROOT, "se/se1" + path).isFile());
        assertTrue(new File(ROOT, "se/se2" + path).isFile());
        long age = System.currentTimeMillis() - fileSystem.getModificationTime(lfn);
        // The entry's date must fall within the two minutes before now.
        assertTrue(age >= 0 && age < 120000, "age " + age);

        File back = new File(folder, "back");
        // Copies the whole logical folder, which is the path up to its last slash, into a local
        // folder named back.
        fileSystem.copyDirectory(URI.create("lfn://localhost:5010" + path.substring(0, path.lastIndexOf('/'))), back.toURI());
        assertEquals("lcg data", new String(Files.readAllBytes(new File(back, "data.txt").toPath())));
    }

    @Test
    void anUploadOverAnEntryThatCannotBeDeletedIsAFailure() throws Exception {
        File folder = Files.createTempDirectory("lcg").toFile();
        File local = new File(folder, "data.txt");
        Files.write(local.toPath(), "lcg data".getBytes());
        URI directory = URI.create("lfn://localhost:5010/grid/testvo/" + folder.getName());
        // A null list of storage elements is accepted for these uploads.
        LcgFileSystem fileSystem = new LcgFileSystem(local, "testvo", null);
        fileSystem.copy(local.toURI(), URI.create(directory + "/data.txt"));

        // the existing entry is a folder, which neither lcg-del nor lcg-uf removes
        assertThrows(FileSystemException.class, () -> fileSystem.copy(local.toURI(), directory));
    }

    @Test
    void aMissingSourceIsAFailure() {
        LcgFileSystem fileSystem = new LcgFileSystem(new File("/tmp"), "testvo", null);
        // exists answers false for a missing entry without throwing, while copying from that entry
        // throws FileSystemException.
        assertFalse(assertDoesNotThrow(() -> fileSystem.exists(URI.create("lfn:/grid/testvo/none/missing.txt"))));
        assertThrows(FileSystemException.class,
                () -> fileSystem.copy(URI.create("lfn:/grid/testvo/none/missing.txt"), URI.create("file:/tmp/missing.txt")));
    }
}
