/*
 * Packs two files into a zip, lists it, and unpacks it to check names and contents survive. It
 * also checks that an entry whose path climbs out of the destination is refused.
 */
package jigsaw.util.pack;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import java.io.FileOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipPackagerTest {
    @TempDir File dir;

    @Test
    void packThenUnpackGivesTheSameFiles() throws Exception {
        File a = new File(dir, "a.txt");
        File b = new File(dir, "b.txt");
        Files.writeString(a.toPath(), "alpha");
        Files.writeString(b.toPath(), "beta");
        File zip = new File(dir, "x.zip");
        new ZipPackager(zip).pack(Arrays.asList(a, b));
        // list gives bare entry names, in the order the files were packed.
        assertEquals(Arrays.asList("a.txt", "b.txt"), new ZipPackager(zip).list());
        File out = new File(dir, "out");
        // The out directory is not created beforehand, so unpack has to make it.
        new ZipPackager(zip).unpack(out);
        assertEquals("alpha", Files.readString(new File(out, "a.txt").toPath()));
        assertEquals("beta", Files.readString(new File(out, "b.txt").toPath()));
    }

    @Test
    void unpackRefusesAnEntryOutsideTheDestination() throws Exception {
        File zip = new File(dir, "evil.zip");
        // Written directly with ZipOutputStream so that the entry name is exactly ../escaped.txt,
        // one level above the out directory.
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            zos.putNextEntry(new ZipEntry("../escaped.txt"));
            zos.write(1);
        }
        assertThrows(PackagerException.class, () -> new ZipPackager(zip).unpack(new File(dir, "out")));
        // Besides the exception, nothing may have been written outside the destination.
        assertFalse(new File(dir, "escaped.txt").exists());
    }
}
