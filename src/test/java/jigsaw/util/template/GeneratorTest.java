/*
 * Generates text from a Velocity-style template in a directory the caller chooses, filled from
 * context values, both as a string and into a file. It also checks that each factory call uses its
 * own template directory.
 */
package jigsaw.util.template;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeneratorTest {
    @TempDir File dir;

    @Test
    void generatesFromTheCallersTemplate() throws Exception {
        // $name is replaced and #foreach emits " int $f;" once per field, so x and y give "public
        // class Point { int x; int y;}".
        Files.writeString(new File(dir, "class.vm").toPath(), "public class $name {#foreach($f in $fields) int $f;#end}");
        Generator generator = Generator.generatorFactory(dir.toURI(), new File(dir, "velocity.log"));
        generator.addContext("name", "Point");
        generator.addContext("fields", java.util.List.of("x", "y"));
        generator.setTemplate("class.vm");
        assertEquals("public class Point { int x; int y;}", generator.generateCode().toString());
        File out = new File(dir, "Point.java");
        // The File overload writes the same text that the string form returns.
        generator.generateCode(out);
        assertEquals("public class Point { int x; int y;}", Files.readString(out.toPath()));
    }

    @Test
    void aSecondGeneratorUsesItsOwnTemplateDirectory() throws Exception {
        File first = new File(dir, "first"), second = new File(dir, "second");
        first.mkdir();
        second.mkdir();
        Files.writeString(new File(first, "t.vm").toPath(), "first");
        Files.writeString(new File(second, "t.vm").toPath(), "second");
        // The first generator is set up and then dropped; the second must still read its template
        // from second, so the earlier directory does not stick.
        Generator.generatorFactory(first.toURI(), new File(dir, "velocity.log")).setTemplate("t.vm");
        Generator generator = Generator.generatorFactory(second.toURI(), new File(dir, "velocity.log"));
        generator.setTemplate("t.vm");
        assertEquals("second", generator.generateCode().toString());
    }
}
