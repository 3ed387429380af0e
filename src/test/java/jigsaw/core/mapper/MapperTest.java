/*
 * Checks the two kinds of mapper that turn a finished command's output into typed values. The
 * console mapper reads its value from a stdout file, and the URI mapper picks among result URIs
 * either by exact file name or by regular expression.
 */
package jigsaw.core.mapper;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import jigsaw.databinding.types.Mapper;
import jigsaw.databinding.types.Type;
import jigsaw.exception.JigsawException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MapperTest {
    @TempDir File dir;

    @Test
    void consoleOutputIsTypedFromItsFirstLine() throws Exception {
        File stdout = new File(dir, "stdout.txt");
        Files.writeString(stdout.toPath(), "42\nignored\n");
        MetaMapper mapper = new MetaMapper(Mapper.CONSOLE, Type.INTEGER);
        mapper.setOutput(stdout);
        // Only the first line, "42", is read and typed as INTEGER; later lines are ignored, and
        // the null pattern goes unused for console output.
        assertEquals(42, mapper.parse(0, null));
        // An empty stdout has no first line, so parsing it must throw.
        Files.writeString(stdout.toPath(), "");
        assertThrows(JigsawException.class, () -> mapper.parse(0, null));
    }

    @Test
    void resultFilesAreFoundByNameOrPattern() throws Exception {
        List<URI> results = List.of(URI.create("file:/s/r1.data"), URI.create("file:/s/r2.data"), URI.create("file:/s/log"));
        UriMetaMapper byName = new UriMetaMapper(Mapper.FILESYSTEM, Type.URI);
        byName.setResults(results);
        // FILESYSTEM looks for an exact file name, so "r2.data" picks the second URI, and a name
        // with no match throws.
        assertEquals(URI.create("file:/s/r2.data"), byName.parse(0, "r2.data"));
        assertThrows(JigsawException.class, () -> byName.parse(0, "missing.data"));
        UriMetaMapper byPattern = new UriMetaMapper(Mapper.REGEXP, Type.URI);
        byPattern.setResults(results);
        // REGEXP with r.\.data matches r1.data and r2.data but not log, and returns the matches as
        // an array in their order in the result list.
        assertArrayEquals(new URI[] {results.get(0), results.get(1)}, (URI[]) byPattern.parse(1, "r.\\.data"));
    }
}
