/*
 * Converts arguments from upper.xml into containers of command-line parameters, staged sources and
 * expected sinks. It covers URI inputs, expanded inputs, typed values with options, generated
 * output names, replaced output names, and the array text format.
 */
package jigsaw.process;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jigsaw.databinding.DescriptionFactory;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Model;
import jigsaw.databinding.types.Type;
import jigsaw.util.io.FileType;

import org.junit.jupiter.api.Test;

class ArgumentProcessorTest {

    /**
     * The XML is parsed again on every call, so setter changes made in one test never reach
     * another; index 1 is an input and index 2 an output.
     */
    static List<Argument> arguments() throws Exception {
        String xml = new String(ArgumentProcessorTest.class.getResourceAsStream("/jigsaw/upper.xml").readAllBytes());
        return DescriptionFactory.getInstance(xml).getBundle().getApplication().getArguments();
    }

    @Test
    void uriInputsBecomeSourcesAndFileNameParameters() throws Exception {
        Argument in = arguments().get(1);
        // A plain URI gives one source, mapped to REGULAR, and one parameter holding just the file
        // name, "a.txt".
        ApplicationContainer regular = new UriArgumentProcessor(in).convert("file:/data/a.txt");
        assertEquals(Map.of(URI.create("file:/data/a.txt"), FileType.REGULAR), regular.getSources());
        assertEquals(List.of("a.txt"), regular.getParameters());

        // With EXPAND, the base URI brain and the extensions hdr and img give two sources,
        // brain.hdr and brain.img, and two parameters in extension order.
        in.getContent().setModel(Model.EXPAND);
        in.getContent().setExtensions(Arrays.asList("hdr", "img"));
        ApplicationContainer expand = new UriArgumentProcessor(in).convert(URI.create("file:/data/brain"));
        assertEquals(List.of(URI.create("file:/data/brain.hdr"), URI.create("file:/data/brain.img")),
                List.copyOf(expand.getSources().keySet()));
        assertEquals(List.of("brain.hdr", "brain.img"), expand.getParameters());
    }

    @Test
    void otherInputsAreFlattenedIntoParameters() throws Exception {
        Argument in = arguments().get(1);
        in.setType(Type.INTEGER);
        in.setOption("-n");
        // The option "-n" comes first and each value is its own parameter; with space off, the
        // option and the values join into one parameter, "-n1 2".
        assertEquals(List.of("-n", "1", "2"), new ArgumentProcessor(in).convert(new Integer[] {1, 2}).getParameters());
        in.setSpace(false);
        assertEquals(List.of("-n1 2"), new ArgumentProcessor(in).convert(new Integer[] {1, 2}).getParameters());
        in.setImplicitness(true);
        // An implicit argument adds no parameters at all.
        assertTrue(new ArgumentProcessor(in).convert(3).getParameters().isEmpty());
    }

    @Test
    void outputsGetAGeneratedNameAsSinkAndParameter() throws Exception {
        Argument out = arguments().get(2);
        ApplicationContainer container = new UriArgumentProcessor(out).convert();
        // Sinks are keyed by the Argument; the generated output name ends in .data and is also the
        // only parameter.
        String name = (String) container.getSinks().get(out);
        assertTrue(name.endsWith(".data"));
        assertEquals(List.of(name), container.getParameters());
    }

    @Test
    void replacedOutputsKeepTheDirectoryOfTheMatter() throws Exception {
        Argument out = arguments().get(2);
        out.getContent().setModel(Model.REPLACE);
        out.getContent().setMatter("out/r.txt");
        out.getContent().setExtensions(Arrays.asList("log"));
        // With REPLACE, the extension log takes the place of txt but the out/ directory is kept,
        // giving out/r.txt and out/r.log.
        assertEquals(List.of("out/r.txt", "out/r.log"), new UriArgumentProcessor(out).convert().getSinks().get(out));
    }

    @Test
    void arrayParserUsesTheNestingMarks() {
        // The constructor takes a separator, an opening mark and a closing mark, and each nesting
        // level is wrapped in the marks; with all three empty, the elements are joined by spaces.
        assertEquals("{{a,b},{c}}", new ArrayParser(",", "{", "}").toString(new String[][] {{"a", "b"}, {"c"}}));
        assertEquals("a b c", new ArrayParser("", "", "").toString(new String[] {"a", "b", "c"}));
    }
}
