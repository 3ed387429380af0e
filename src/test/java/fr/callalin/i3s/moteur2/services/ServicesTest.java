/*
 * Tests service discovery and WSDL parsing against servers bound to ephemeral loopback ports.
 * serve answers every request under a path prefix with one fixed page, so DefaultRepository can be
 * pointed at a listing page and its parsed services compared. Calc is published as a SOAP endpoint
 * so that WebServiceParser can read operations and message parts from a real WSDL.
 */
package fr.callalin.i3s.moteur2.services;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import fr.callalin.i3s.moteur2.execution.Workflow;
import fr.callalin.i3s.moteur2.plugins.RepositoryInterface;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.WebService;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.jws.WebParam;
import javax.xml.ws.Endpoint;

import org.junit.jupiter.api.Test;

/** Service discovery on pages served on loopback, and ports built from a WSDL. */
class ServicesTest {

	@javax.jws.WebService(targetNamespace = "http://calc.test/")
	public static class Calc {
		public int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
			return a + b;
		}
	}

	static HttpServer serve(String path, String page) throws Exception {
		// Port 0 lets the system choose a free port, and backlog 0 takes the default.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Contexts match by path prefix, so an empty path answers every request.
		http.createContext("/" + path, x -> {
			byte[] b = page.getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		http.start();
		return http;
	}

	@Test
	void repositoriesListTheServicesOfTheirPages() throws Exception {
		// Only links ending in ?wsdl count. Relative ones are resolved against the services
		// directory, absolute ones are kept as given, and x is ignored.
		HttpServer axis2 = serve("axis2/services/listServices", "<html><head><title>Axis2: Services</title></head>\n"
				+ "<a href=\"Calc?wsdl\">Calc</a> <a href=\"http://127.0.0.1:9/Echo?wsdl\">Echo</a> <a href=\"x\">no</a>\n");
		HttpServer axis = serve("", "<title>Axis: services</title>\n<a href=\"Version?wsdl\">Version</a>\n");
		HttpServer other = serve("", "<title>nothing here</title>\n");
		try {
			int port = axis2.getAddress().getPort();
			DefaultRepository repository = new DefaultRepository("127.0.0.1", port, "axis2/services/listServices");
			// A second refresh must not duplicate entries, so the list still holds two services.
			repository.refresh();
			repository.refresh();
			List<WebServiceDescription> found = repository.getServices();
			assertEquals("[Calc, Echo]", found.toString());
			assertEquals("http://127.0.0.1:" + port + "/axis2/services/Calc?wsdl", found.get(0).getWSDL().toString());
			assertEquals("http://127.0.0.1:9/Echo?wsdl", found.get(1).getWSDL().toString());

			port = axis.getAddress().getPort();
			// Given only host and port, the repository reads the server root and builds service
			// addresses under /axis/services.
			found = new DefaultRepository("127.0.0.1", port).getServices();
			assertEquals("http://127.0.0.1:" + port + "/axis/services/Version?wsdl", found.get(0).getWSDL().toString());

			// A page without a listing title makes refresh throw ConnectionException.
			assertThrows(RepositoryInterface.ConnectionException.class,
					() -> new DefaultRepository("127.0.0.1", other.getAddress().getPort()).refresh());

			LocalRepository local = new LocalRepository();
			local.addService(found.get(0));
			assertEquals(found.subList(0, 1), local.getServices());
		} finally {
			axis2.stop(0);
			axis.stop(0);
			other.stop(0);
		}
	}

	@Test
	void webServiceParserBuildsPortsFromTheWsdl() throws Exception {
		// A server is bound and stopped only to learn a free port for the endpoint.
		HttpServer free = serve("", "");
		int port = free.getAddress().getPort();
		free.stop(0);
		Endpoint endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/calc", new Calc());
		try {
			URI wsdl = URI.create("http://127.0.0.1:" + port + "/calc?wsdl");
			assertEquals(List.of("add"), WebServiceParser.getOperations(wsdl));
			WebService p = new WebService(new Workflow("w"), "add");
			WebServiceParser.createInputs(p, WebServiceParser.getRequestSequence(wsdl, "add"));
			WebServiceParser.createOutputs(p, WebServiceParser.getResponseSequence(wsdl, "add"));
			// The int part b maps to Integer, and the response part is named return.
			assertEquals(Integer.class, ((InputPort) p.getInputPort("b")).getType());
			assertEquals(2, p.getInputPorts().size());
			assertNotNull(p.getOutputPort("return"));
		} finally {
			endpoint.stop();
		}
	}
}
