/*
 * Reads the upper.xml descriptor from a String and checks values deep in the bound types. It then
 * writes it with print, reads the file back and compares toString output, and copies it through
 * its Bundle. Malformed XML and a missing file must both surface as JigsawException.
 */
package jigsaw.databinding;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import jigsaw.databinding.types.Category;
import jigsaw.databinding.types.Description;
import jigsaw.databinding.types.Hookup;
import jigsaw.databinding.types.Implementation;
import jigsaw.databinding.types.Infrastructure;
import jigsaw.databinding.types.Job;
import jigsaw.databinding.types.Profile;
import jigsaw.databinding.types.Type;
import jigsaw.exception.JigsawException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DescriptionFactoryTest {
    @TempDir File dir;

    /**
     * Reads the resource as UTF-8 text so that the String overload of getInstance is exercised;
     * try-with-resources closes the stream.
     */
    static String upper() throws Exception {
        try (InputStream in = DescriptionFactoryTest.class.getResourceAsStream("/jigsaw/upper.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void loadPrintAndReadBack() throws Exception {
        // Argument indexes follow their order in upper.xml: index 1 is an input and index 3 is an
        // integer.
        Description description = DescriptionFactory.getInstance(upper());
        assertEquals("upper", description.getBundle().getApplication().getSymbolicName());
        assertEquals(Hookup.INPUT, description.getBundle().getApplication().getArguments().get(1).getHookup());
        assertEquals(Type.INTEGER, description.getBundle().getApplication().getArguments().get(3).getType());
        Implementation implementation = description.getBundle().getImplementations().get(0);
        assertEquals(Infrastructure.SINGLE, implementation.getPlatforms().get(0).getInfrastructure());
        Profile profile = implementation.getPlatforms().get(0).getProfiles().get(0);
        assertEquals(Job.NORMAL, profile.getJob());
        assertEquals(Category.SYSTEM, profile.getBoundEnvironment().get(0).getCategory());
        assertEquals("C", profile.getBoundEnvironment().get(0).getValue());

        File file = new File(dir, "upper.xml");
        // Round trip: equal toString output after print and reload means nothing that toString
        // shows was lost.
        description.print(file);
        Description again = DescriptionFactory.getInstance(file);
        assertEquals(description.toString(), again.toString());
        // a copy through the types keeps the implementations
        Implementation copy = DescriptionFactory.getInstance(again.getBundle()).getBundle().getImplementations().get(0);
        // The bound environment value survives the copy built from the Bundle.
        assertEquals("C", copy.getPlatforms().get(0).getProfiles().get(0).getBoundEnvironment().get(0).getValue());
        // The copy carries no configuration.
        assertFalse(copy.hasConfiguration());
    }

    @Test
    void aMalformedDescriptorIsAJigsawException() {
        // An unclosed element is a parse error, and it must reach the caller as JigsawException
        // just as a missing file does.
        assertThrows(JigsawException.class, () -> DescriptionFactory.getInstance("<bundle><unclosed></bundle>"));
        assertThrows(JigsawException.class, () -> DescriptionFactory.getInstance(new File(dir, "missing.xml")));
    }
}
