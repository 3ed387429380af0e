/*
 * Loads the upper.xml descriptor, fires it through a local executor on one six-byte input file,
 * and checks that no exception was kept and that each output is mapped to the expected value.
 */
package jigsaw.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Map;

import jigsaw.databinding.DescriptionFactory;
import jigsaw.databinding.types.Description;
import jigsaw.execution.LocalExecutor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ActivityTest {
    @TempDir File dir;

    @Test
    void firesTheDescribedCommandLocallyAndMapsItsOutputs() throws Exception {
        Description description = DescriptionFactory.getInstance(new File(getClass().getResource("/jigsaw/upper.xml").toURI()));
        File in = new File(dir, "in.txt");
        Files.writeString(in.toPath(), "hello\n");
        Activity activity = new Activity(description, new LocalExecutor(), null);
        @SuppressWarnings("unchecked")
        Map<String, Object> outputs = (Map<String, Object>) activity.fire(in.toURI());
        assertNull(activity.getException());
        assertEquals("HELLO\n", Files.readString(new File((URI) outputs.get("out")).toPath()));
        // The input "hello\n" is six bytes long, which is the size expected here.
        assertEquals(6, outputs.get("size"));
        assertTrue(new File((URI) outputs.get("stdout")).exists());
    }
}
