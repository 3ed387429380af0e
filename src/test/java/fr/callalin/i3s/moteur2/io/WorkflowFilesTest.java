/*
 * Reads workflow definitions from test resources or from XML written into a JUnit temporary
 * directory, checks what the Workflow parser builds from them, then writes them back to confirm
 * nothing is lost. Most checks compare the string from the helper text, which serializes a
 * workflow through Workflow.write into a StringWriter. Two workflows therefore count as equal
 * exactly when they serialize to the same text. Scufl input, dot output, input data sets and the
 * merge command all go through the same read, write and reread loop. Malformed input is expected
 * to surface as a SAXException or a DataSetException.
 */
package fr.callalin.i3s.moteur2.io;

import static org.junit.jupiter.api.Assertions.*;

import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.exceptions.DataSetException;
import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.iteration.Cross;
import fr.callalin.i3s.moteur2.iteration.Dot;
import fr.callalin.i3s.moteur2.log.Log;
import fr.callalin.i3s.moteur2.processor.*;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.xml.sax.SAXException;

class WorkflowFilesTest {
	@TempDir
	Path tmp;

	/**
	 * The path is relative to the working directory, so these tests find their resources only when
	 * run from the project root.
	 */
	static File resource(String name) {
		return new File("src/test/resources/engine/" + name);
	}

	static String text(Workflow w) throws IOException {
		StringWriter s = new StringWriter();
		w.write(s);
		return s.toString();
	}

	@Test
	void gwendiaRoundTripKeepsEveryProcessorKind() throws Exception {
		Workflow w = new Workflow(resource("kinds.gwendia"), new Log(0));
		assertFalse(w.isScuflFormat());
		assertEquals("A & B", w.getAuthor());
		// Author and description hold characters that XML must encode, so these assertions check
		// that they are read back as plain text.
		assertEquals("Each processor kind <once>", w.getDescription());
		assertEquals(3, w.getInputs().size());
		// The constant is read as an Integer, not kept as the string from the file.
		assertEquals(Integer.valueOf(3), ((Constant) w.getProcessor("c")).getValue());
		// The script must come back exactly as written, including the newline and the trailing
		// comment line.
		assertEquals("sum = a + b;\n// done", ((Beanshell) w.getProcessor("add")).getCode());
		assertTrue(w.getProcessor("add").getStrategy() instanceof Cross);
		assertEquals(2.5, w.getProcessor("add").getTime());
		assertEquals(4, w.getProcessor("add").getData());
		// Time 2.5 and data 4 are written back as attributes, with data shown as 4.0, so both pass
		// through a floating-point form. The full serialization is the failure message.
		assertTrue(text(w).contains("<processor name=\"add\" time=\"2.5\" data=\"4.0\">"), text(w));
		assertTrue(w.getProcessor("ws").getStrategy() instanceof Dot);
		assertEquals(ArrayManipulation.class, w.getProcessor("all").getClass());
		assertEquals("run", ((WebService) w.getProcessor("ws")).getOperation());
		assertEquals(GaswExtension.class, w.getProcessor("appx").getClass());
		assertEquals(1, ((SeD) w.getProcessor("sed")).getOut());
		assertEquals("file:/tmp/vp.desc", ((VirtualProc) w.getProcessor("vp")).getDescriptor().toString());
		// These counts pin the number of links read, so a change here means a link was dropped or
		// duplicated.
		assertEquals(10, w.getEdges().size());
		assertEquals(1, w.getProcessor("app").getEdgesTo().size());

		// The written file must reread to the same serialization, and its bytes must equal what
		// write(Writer) produces, so write(File) and write(Writer) agree.
		File out = tmp.resolve("out.gwendia").toFile();
		w.write(out);
		Workflow back = new Workflow(out, new Log(0));
		assertEquals(text(w), text(back));
		assertEquals(Files.readString(out.toPath()), text(back));
	}

	@Test
	void dotDrawsTheDataAndControlEdges() throws Exception {
		Workflow w = new Workflow(resource("kinds.gwendia"), new Log(0));
		// getDotRepresentation returns a stream, and its whole content is decoded with the
		// platform default charset.
		String dot = new String(w.getDotRepresentation().readAllBytes());
		assertTrue(dot.startsWith("digraph G {"), dot);
		// Each edge is asserted on its own, so a failure names the one that is missing.
		for (String edge : new String[] { "x -> add", "add -> all", "all -> result", "sed -> app" })
			assertTrue(dot.contains(edge), edge + " in " + dot);
	}

	@Test
	void scuflFileIsReadAndWrittenAsGwendia() throws Exception {
		Workflow w = new Workflow(resource("simple.scufl"), new Log(0));
		assertTrue(w.isScuflFormat());
		Beanshell p = (Beanshell) w.getProcessor("concat");
		assertEquals("out = in + \"!\";", p.getCode());
		assertEquals(2, w.getEdges().size());
		File out = tmp.resolve("simple.gwendia").toFile();
		w.write(out);
		Workflow back = new Workflow(out, new Log(0));
		// A workflow read from scufl is written in gwendia form: isScuflFormat is false on reread,
		// while the serialization still matches.
		assertFalse(back.isScuflFormat());
		assertEquals(text(w), text(back));
	}

	@Test
	void scuflProcessorKeepsEveryLinkedPort() throws Exception {
		File scufl = tmp.resolve("times.scufl").toFile();
		// The scufl processor declares no ports, so its two inputs and two outputs must be
		// inferred from the four links that name times:a, times:b, times:p and times:q.
		Files.writeString(scufl.toPath(), "<s:scufl xmlns:s=\"x\" version=\"0.2\"><s:processor name=\"times\"><s:beanshell>"
				+ "<s:scriptvalue>p = a * b; q = a + b;</s:scriptvalue></s:beanshell></s:processor>"
				+ "<s:link source=\"xs\" sink=\"times:a\" /><s:link source=\"ys\" sink=\"times:b\" />"
				+ "<s:link source=\"times:p\" sink=\"product\" /><s:link source=\"times:q\" sink=\"sum\" />"
				+ "<s:source name=\"xs\" /><s:source name=\"ys\" /><s:sink name=\"product\" /><s:sink name=\"sum\" /></s:scufl>");
		Workflow w = new Workflow(scufl, new Log(0));
		assertEquals(2, w.getProcessor("times").getInputPorts().size());
		assertEquals(2, w.getProcessor("times").getOutputPorts().size());
		assertEquals(4, w.getEdges().size());
		File out = tmp.resolve("times.gwendia").toFile();
		w.write(out);
		assertEquals(text(w), text(new Workflow(out, new Log(0))));
	}

	@Test
	void badFilesAreReported() throws Exception {
		File broken = tmp.resolve("broken.gwendia").toFile();
		// An unclosed document must fail to parse rather than yield an empty workflow.
		Files.writeString(broken.toPath(), "<workflow name=\"w\"><interface>");
		assertThrows(SAXException.class, () -> new Workflow(broken, new Log(0)));
		// A link to an undeclared port is rejected, and the message must contain the port
		// reference p:missing.
		SAXException e = assertThrows(SAXException.class, () -> new Workflow(resource("badport.gwendia"), new Log(0)));
		assertTrue(e.getMessage().contains("p:missing"), e.getMessage());
		// An empty scufl root is also rejected when a string is parsed through Parser directly.
		assertThrows(SAXException.class, () -> new Parser().parse("<s:scufl xmlns:s=\"x\"/>"));
	}

	@Test
	void dataSetFileRoundTrip() throws Exception {
		Workflow w = new Workflow(resource("kinds.gwendia"), new Log(0));
		File in = tmp.resolve("in.xml").toFile();
		// The index attribute places each item in nested lists: items 0 0, 0 1 and 1 0 build [[1,
		// 2], [3]]. The names item has no index.
		Files.writeString(in.toPath(), "<inputdata><input name=\"x\"><item index=\"0 0\">1</item><item index=\"0 1\">2</item>"
				+ "<item index=\"1 0\">3</item></input><input name=\"names\"><item>a &amp; b</item></input></inputdata>");
		DataSet ds = new DataSet(w, in, null);
		assertTrue(ds.isComplete());
		assertEquals("[[1, 2], [3]]", ds.getData().get(w.getProcessor("x")).toString());
		// Items of x come back as Integer, not String.
		assertEquals(Integer.class, ((fr.callalin.i3s.moteur2.data.DataItem) ds.getData().get(w.getProcessor("x")).flatten().get(0)).getValue().getClass());
		File out = tmp.resolve("out.xml").toFile();
		// write returns true here, and rereading that file must reproduce the same nested data.
		assertTrue(ds.write(out, null));
		DataSet back = new DataSet(w, out, null);
		assertEquals(ds.getData().toString(), back.getData().toString());
		// c names a Constant processor, and data supplied for it is refused with a
		// DataSetException.
		Files.writeString(in.toPath(), "<inputdata><input name=\"c\"><item>1</item></input></inputdata>");
		assertThrows(DataSetException.class, () -> new DataSet(w, in, null));
	}

	@Test
	void mergeBridgesOutputsToSameNamedInputs() throws Exception {
		File w1 = tmp.resolve("w1.gwendia").toFile();
		File w2 = tmp.resolve("w2.gwendia").toFile();
		// w1 exposes the sink mid and w2 reads the source mid. Merging must wire p1:o straight to
		// both consumers of mid, p2:j and p3:j.
		Files.writeString(w1.toPath(), "<workflow name=\"w1\"><interface><source name=\"a\" type=\"String\" />"
				+ "<sink name=\"mid\" type=\"String\" /></interface><processors><processor name=\"p1\">"
				+ "<in name=\"i\" type=\"String\" depth=\"0\" /><out name=\"o\" type=\"String\" depth=\"0\" />"
				+ "<beanshell>// null stays\no = i == null ? \"\" : i;</beanshell></processor></processors><links><link from=\"a\" to=\"p1:i\" />"
				+ "<link from=\"p1:o\" to=\"mid\" /></links></workflow>");
		Files.writeString(w2.toPath(), "<workflow name=\"w2\"><interface><source name=\"mid\" type=\"String\" />"
				+ "<sink name=\"out\" type=\"String\" /></interface><processors><processor name=\"p2\">"
				+ "<in name=\"j\" type=\"String\" depth=\"0\" /><out name=\"k\" type=\"String\" depth=\"0\" />"
				+ "<beanshell>k = j;</beanshell></processor><processor name=\"p3\"><in name=\"j\" type=\"String\" depth=\"0\" />"
				+ "<beanshell>j = j;</beanshell></processor></processors><links><link from=\"mid\" to=\"p2:j\" />"
				+ "<link from=\"mid\" to=\"p3:j\" /><link from=\"p2:k\" to=\"out\" /></links></workflow>");
		File result = tmp.resolve("merged.gwendia").toFile();
		// main takes the two workflow paths followed by the output path.
		MergeWorkflows.main(new String[] { w1.getPath(), w2.getPath(), result.getPath() });
		new File("tempmerge.xml").delete();

		Workflow m = new Workflow(result, new Log(0));
		// The merged workflow takes the first workflow's name and keeps only a as an input, since
		// mid is now internal.
		assertEquals("w1", m.getName());
		assertEquals(1, m.getInputs().size());
		assertNotNull(m.getProcessor("p1"));
		assertNotNull(m.getProcessor("p2"));
		// out is w2's sink, yet it is looked up as a processor, so interface sources and sinks are
		// processors too.
		assertNotNull(m.getProcessor("out"));
		String links = text(m);
		assertTrue(links.contains("<link from=\"p1:o\" to=\"p2:j\" />"), links);
		assertTrue(links.contains("<link from=\"p1:o\" to=\"p3:j\" />"), links);
		assertEquals(5, m.getEdges().size(), links);
		// The beanshell code must survive the merge intact, including its newline and comment
		// line.
		assertEquals("// null stays\no = i == null ? \"\" : i;", ((Beanshell) m.getProcessor("p1")).getCode());
		// No link may leave mid any more.
		assertFalse(links.contains("from=\"mid\""), links);
	}
}
