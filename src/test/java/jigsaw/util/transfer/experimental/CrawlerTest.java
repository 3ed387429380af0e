/*
 * Serves pages from a local HTTP server on a free port and checks what Crawler.list returns for a
 * base directory URI. The first test serves an index with a relative link, an absolute-path link,
 * a link that answers 404 and a link to another host. It expects only the two readable links on
 * the same host, in page order. The second test expects an unreadable base page to raise
 * UncheckedIOException.
 */
package jigsaw.util.transfer.experimental;

import static org.junit.jupiter.api.Assertions.*;

import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

class CrawlerTest {
    @Test
    void listsTheReachableLinksOfTheSameHost() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        int port = server.getAddress().getPort();
        // The tags differ in case, and the last link names localhost rather than the numeric
        // address, so it counts as another host.
        String index = "<html><a href=\"a.txt\">a</a> <A HREF=\"/b.txt\">b</A> <a href=\"gone.txt\">x</a>"
                + " <a href=\"http://localhost:" + port + "/data/a.txt\">other host</a></html>";
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/data/") ? index.getBytes() : "file".getBytes();
            // Only gone.txt answers 404; every other path answers 200 with the index or a short
            // body.
            exchange.sendResponseHeaders(path.equals("/data/gone.txt") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + port + "/data/";
            List<URI> links = Crawler.list(URI.create(base));
            assertEquals(List.of(URI.create(base + "a.txt"), URI.create(base + "b.txt")), links);
        } finally {
            server.stop(0);
        }
    }

    @Test
    void aBasePageThatCannotBeReadIsAnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        try {
            URI base = URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/data/");
            assertThrows(UncheckedIOException.class, () -> Crawler.list(base));
        } finally {
            server.stop(0);
        }
    }
}
