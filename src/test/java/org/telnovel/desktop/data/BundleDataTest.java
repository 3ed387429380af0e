/*
 * Builds workflow bundles from an in-memory engine handler and reads them back, checking that the
 * title, ports, definition, data configuration and domain survive the round trip. It also covers
 * validation of an empty implementation, the RDF round trip of a signature output pair, status
 * parsing, and publishing to a repository server. user.home points at the class-wide temporary
 * directory before any test, so settings and concepts written while bundling stay out of the real
 * home.
 */
package org.telnovel.desktop.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.WorkflowInstance;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.validation.SignaturePair;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.RepositoryEntry;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.UserCredentials;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;
import org.telnovel.desktop.data.util.worker.Publisher;
import org.telnovel.repository.stub.RepositoryServer;

class BundleDataTest {

	@TempDir
	static Path dir;

	@BeforeAll
	static void home() {
		// settings and concepts go to a scratch home
		System.setProperty("user.home", dir.resolve("home").toString());
	}

	/**
	 * A demo signature with in1 as a string holding an inline value, in2 as an integer and out as
	 * a URI; the controller turns these into ports and a data configuration.
	 */
	private static WorkflowEngineHandler handler() {
		return new WorkflowEngineHandler() {
			public String getEngineName(Set<String> set) { return "MOTEUR"; }
			public String getEngineVersion() { return "2"; }
			public String getWorkflowLanguage(Set<String> set) { return "gwendia"; }
			public TransferSignature getSignature() {
				TransferSignature s = new TransferSignature("demo");
				s.addInput("in1", "String", null, "hello world", TransferSignature.ValueType.INLINE_STRING);
				s.addInput("in2", "Integer");
				s.addOutput("out", "URI");
				return s;
			}
			public InputStream getWorkflowDefinition() {
				return new ByteArrayInputStream("<workflow/>".getBytes(StandardCharsets.UTF_8));
			}
			public String getWorkflowDefinitionName() { return "demo.gwendia"; }
			public InputStream getDisplayImage() { return null; }
			public String getDisplayImageName() { return null; }
		};
	}

	private static File bundle(String name) throws Exception {
		WorkflowController controller = new WorkflowController(handler());
		// Writes the controller's implementation as a zip under the class-wide directory and
		// returns that file.
		return DataUtils.bundle(dir.resolve(name).toFile(), controller.getWorkflowImplementation());
	}

	@Test
	void handlerBundleReadsBackTheSame() throws Exception {
		AggregatedResource read = new TELNOVELBundle(bundle("roundtrip.zip")).getAggregatedResource();

		WorkflowImplementation implementation = (WorkflowImplementation) read;
		assertEquals("demo", implementation.getTitle());
		assertEquals("MOTEUR", implementation.getEngine());
		assertEquals("gwendia", implementation.getLanguage().getShortId());
		List<ReferableResource> ports = implementation.getSignature().getPorts();
		// RDF keeps no order: ports are compared by id
		Map<String, String> types = new TreeMap<String, String>();
		for (ReferableResource p : ports) {
			// Joining the id and the port kind gives one key per port, independent of read order.
			types.put(p.getId() + " " + p.getResourceType().getTitle(), p.getDataType());
		}
		String xsd = "http://www.w3.org/2001/XMLSchema#";
		// The declared types String, Integer and URI come back as the XML Schema string, integer
		// and anyURI.
		assertEquals(Map.of("in1 Input Port", xsd + "string", "in2 Input Port", xsd + "integer", "out Output Port",
				xsd + "anyURI"), types);
		BundleFile definition = implementation.getDefinition();
		assertEquals("demo.gwendia", definition.getFilename());
		assertArrayEquals("<workflow/>".getBytes(StandardCharsets.UTF_8), definition.getBytes());

		// The first aggregated resource is expected to be the data configuration, whose path holds
		// in1's inline value.
		Configuration data = (Configuration) implementation.getAggregatedResources().iterator().next();
		assertEquals(Configuration.ConfigType.DATA_CONFIGURATION, data.getType());
		ConfigurationResource value = data.getResources().get(0);
		assertEquals("hello world", value.getPath());
		assertEquals("in1", value.getReferableResource().getId());
	}

	@Test
	void domainUnknownToTheConceptsReadsBack() throws Exception {
		WorkflowImplementation implementation = new WorkflowController(handler()).getWorkflowImplementation();
		AbstractWorkflow workflow = new AbstractWorkflow();
		workflow.setTitle("demo");
		// A domain title that the known concepts lack must still come back by its title.
		workflow.setDomain(new Domain("Marine Biology"));
		implementation.getAggregatedResources().add(workflow);
		File zip = DataUtils.bundle(dir.resolve("domain.zip").toFile(), implementation);

		WorkflowImplementation read = (WorkflowImplementation) new TELNOVELBundle(zip).getAggregatedResource();
		for (AggregatedResource r : read.getAggregatedResources()) {
			if (r instanceof AbstractWorkflow) {
				assertEquals("Marine Biology", ((AbstractWorkflow) r).getDomain().getTitle());
				return;
			}
		}
		// Reached only when no AbstractWorkflow is among the resources read back.
		throw new AssertionError("no workflow read back");
	}

	@Test
	void validationListsWhatIsMissing() throws Exception {
		WorkflowImplementation implementation = new WorkflowImplementation();
		Set<String> fields = new HashSet<String>();
		// An empty implementation is expected to report exactly three missing fields.
		for (ValidationError e : DataUtils.validate(implementation)) {
			fields.add(e.getField());
		}
		assertEquals(Set.of("Title empty", "No Definition File", "Tasktype empty"), fields);

		implementation.setTitle("complete");
		// A one-byte definition is enough to clear the missing-file error.
		implementation.setDefinition(new BundleFile(new ByteArrayInputStream(new byte[1]), "wf.gwendia"));
		implementation.getSignature().setTasktype(new Tasktype("Demonstration"));
		assertTrue(DataUtils.validate(implementation).isEmpty());
	}

	@Test
	void signatureOutputPairStaysAnOutputPairAfterARoundTrip() throws Exception {
		OutputPort primary = new OutputPort("out");
		primary.setDataType("URI");
		SignaturePair pair = new SignaturePair();
		pair.setPrimary(primary);
		// Primary and secondary share the id out; the read-back result must still write an outport
		// property.
		pair.setSecondary(new OutputPort("out"));
		Model model = ModelFactory.createDefaultModel();
		new SignatureResult(List.of(pair)).toResource(model);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		model.write(out, "RDF/XML");
		SignatureResult read = new SignatureResult(new ByteArrayInputStream(out.toByteArray()));
		assertTrue(read.toResource(ModelFactory.createDefaultModel()).hasProperty(TELNOVEL.outport));
	}

	@Test
	void poolStatusIsNeverNull() {
		// Parsing trims and ignores case; any unrecognised text, and null, gives UNKNOWN rather
		// than null.
		assertEquals(WorkflowInstance.Status.RUNNING, WorkflowInstance.parseStatus(" running\n"));
		assertEquals(WorkflowInstance.Status.UNKNOWN, WorkflowInstance.parseStatus("lost"));
		assertEquals(WorkflowInstance.Status.UNKNOWN, WorkflowInstance.parseStatus(null));
	}

	@Test
	void publishedBundleIsListedByTheRepository() throws Exception {
		Map<String, String> users = new TreeMap<String, String>();
		users.put("alice", "secret");
		// Port 0 lets the server pick a free port, which is read back through getPort.
		RepositoryServer server = new RepositoryServer(0, dir.resolve("repository").toFile(), users);
		server.start();
		try {
			String uri = "http://127.0.0.1:" + server.getPort() + "/";
			UserCredentials alice = new UserCredentials("alice", "secret");
			Publisher publisher = new Publisher(bundle("publish.zip"), uri + "uploadbundle/", alice);
			// get waits for the background publish, whose result 1 must match the head of the
			// listed entry.
			publisher.execute();
			assertEquals("1", publisher.get());

			List<RepositoryEntry> workflows = DataUtils.readDir(uri + "workflows", alice);
			assertEquals(1, workflows.size());
			assertEquals("1", workflows.get(0).getHead());
			assertEquals("demo", workflows.get(0).toString());

			// Wrong credentials make the listing fail with the desktop IO exception instead of
			// returning an empty list.
			assertThrows(TELNOVELDesktopIOException.class,
					() -> DataUtils.readDir(uri + "workflows", new UserCredentials("alice", "wrong")));
		} finally {
			server.stop();
		}
	}
}
