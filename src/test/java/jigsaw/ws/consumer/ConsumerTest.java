/*
 * Publishes a JAX-WS Calc endpoint on a loopback port once for the class, then tests WSDLParser
 * and the consumers against it. Request Elements come from the parser, get their values through
 * setValue and are sent by synchronous, typed or asynchronous consumers, which return the
 * responses as Element trees. One test reads a single parser from eight threads at once.
 */
package jigsaw.ws.consumer;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.WebServiceException;

import jigsaw.ws.Element;
import jigsaw.ws.Style;
import jigsaw.ws.consumer.type.TypedSynchronousConsumer;
import jigsaw.ws.parser.WSDLParser;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ConsumerTest {

    /**
     * Three operations give the parser an int pair, a wrapped string result and a list result.
     */
    @WebService(targetNamespace = "http://calc.test/")
    public static class Calc {
        public int add(@WebParam(name = "a") int a, @WebParam(name = "b") int b) { return a + b; }
        public String echo(@WebParam(name = "text") String text) { return "echo " + text; }
        public List<String> split(@WebParam(name = "text") String text) { return Arrays.asList(text.split(",")); }
    }

    /**
     * Shared by all tests: published before the first and stopped after the last.
     */
    static Endpoint endpoint;
    static URI wsdl;

    @BeforeAll
    static void publish() throws Exception {
        int port;
        // A free port is found by binding a socket to port 0, closing it, and then reusing the
        // port for the endpoint.
        try (ServerSocket socket = new ServerSocket(0)) { port = socket.getLocalPort(); }
        endpoint = Endpoint.publish("http://127.0.0.1:" + port + "/calc", new Calc());
        // The service description is fetched from the endpoint's ?wsdl address.
        wsdl = URI.create("http://127.0.0.1:" + port + "/calc?wsdl");
    }

    @AfterAll
    static void stop() { endpoint.stop(); }

    @Test
    void parserDescribesTheOperations() throws Exception {
        WSDLParser parser = new WSDLParser(wsdl);
        // Sorted first, so the order getOperations returns the names in is not checked.
        assertEquals(Arrays.asList("add", "echo", "split"), parser.getOperations().stream().sorted().toList());
        Element add = parser.getRequestSequence("add");
        assertEquals("int", add.getElement("b").getType().getLocalPart());
        // split returns a list, so its return element has dimension 1; its response is BARE while
        // echo's is WRAPPED.
        assertEquals(1, parser.getResponseSequence("split").getElement("return").getDimension());
        assertEquals(Style.BARE, parser.getResponseSequence("split").getStyle());
        assertEquals(Style.WRAPPED, parser.getResponseSequence("echo").getStyle());
        // An unknown operation gives null, not an exception.
        assertNull(parser.getRequestSequence("missing"));
    }

    @Test
    void parserIsReadFromSeveralThreadsAtOnce() throws Exception {
        // Ten rounds, each with a fresh parser and eight threads asking for the same request at
        // once, to give any race a chance to show.
        for (int run = 0; run < 10; run++) {
            WSDLParser parser = new WSDLParser(wsdl);
            List<String> requests = Collections.synchronizedList(new ArrayList<>());
            ExecutorService pool = Executors.newFixedThreadPool(8);
            for (int i = 0; i < 8; i++)
                pool.execute(() -> {
                    Element add = parser.getRequestSequence("add");
                    // A missing element would print as "null", which the last assertion looks for.
                    requests.add(add.getElement("a") + "/" + add.getElement("b"));
                });
            pool.shutdown();
            // true means all tasks ended within 30 seconds; a size of 8 means none of them threw
            // before adding.
            assertTrue(pool.awaitTermination(30, TimeUnit.SECONDS));
            assertEquals(8, requests.size());
            assertFalse(requests.stream().anyMatch(r -> r.contains("null")), requests.toString());
        }
    }

    @Test
    void synchronousAndTypedCalls() throws Exception {
        // A parser from WSDLParserCacheManager, which later tests also ask for with the same URI.
        WSDLParser parser = WSDLParserCacheManager.getWSDLParser(wsdl);
        Element echo = parser.getRequestSequence("echo");
        echo.getElement("text").setValue("hi");
        Element response = new SynchronousConsumer(wsdl).dispatch("echo", echo);
        // Echo's string result is the value of the first child of the return element.
        assertEquals("echo hi", response.getElement("return").getChildren().get(0).getValue());

        TypedSynchronousConsumer typed = new TypedSynchronousConsumer(wsdl);
        Element add = parser.getRequestSequence("add");
        add.getElement("a").setValue(2);
        add.getElement("b").setValue(40);
        // dispatchAndType gives a map from response part name to a Java value: 2 + 40 comes back
        // as the Integer 42.
        assertEquals(42, typed.dispatchAndType("add", add).get("return"));
        Element split = parser.getRequestSequence("split");
        split.getElement("text").setValue("x,y,z");
        // The list result comes back as a Java List, and with a single item it is still a List
        // rather than a bare string.
        Map<String, Object> result = typed.dispatchAndType("split", split, null);
        assertEquals(Arrays.asList("x", "y", "z"), result.get("return"));
        split.getElement("text").setValue("x");
        assertEquals(Arrays.asList("x"), typed.dispatchAndType("split", split).get("return"));
        // an operation the service does not have is refused by it
        assertThrows(WebServiceException.class, () -> typed.dispatch("divide", null));
    }

    @Test
    void asynchronousCallWithAHandler() throws Exception {
        Element echo = WSDLParserCacheManager.getWSDLParser(wsdl).getRequestSequence("echo");
        echo.getElement("text").setValue("later");
        AsynchronousConsumer consumer = new AsynchronousConsumer(wsdl, new CallbackHandler());
        // invoke starts the call with a callback handler, and getResponse returns it once the call
        // is done, as isDone then shows.
        consumer.invoke("echo", echo);
        Element response = consumer.getResponse("echo");
        assertTrue(consumer.isDone());
        assertEquals("echo later", response.getElement("return").getChildren().get(0).getValue());
    }

    @Test
    void asynchronousConsumerAnswersASecondCall() throws Exception {
        Element echo = WSDLParserCacheManager.getWSDLParser(wsdl).getRequestSequence("echo");
        // One consumer makes two calls, and the second must get its own answer, not the first's.
        AsynchronousConsumer consumer = new AsynchronousConsumer(wsdl);
        echo.getElement("text").setValue("one");
        assertEquals("echo one", consumer.dispatch("echo", echo).getElement("return").getChildren().get(0).getValue());
        echo.getElement("text").setValue("two");
        assertEquals("echo two", consumer.dispatch("echo", echo).getElement("return").getChildren().get(0).getValue());
    }
}
