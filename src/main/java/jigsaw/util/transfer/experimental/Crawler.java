/*
 * Lists the pages linked from one web page. list downloads the base page, scans its anchor tags
 * for href values and resolves each one against the base path. It keeps a link only when the link
 * answers with a 2xx status line, uses the base's protocol and host, and was not already kept.
 * main prints the result.
 */
package jigsaw.util.transfer.experimental;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Crawler {

    public static List<URI> list(URI base) {

        List<URI> resultingList = new ArrayList<URI>();
        URL url = null;
        try {
            url = base.toURL();
        } catch (MalformedURLException ex) {
        }
        // get the first page in the directory
        StringBuilder content = new StringBuilder();
        String type = null;
        InputStream stream = null;
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(false);
            stream = url.openStream();
            type = connection.getContentType();
            BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
            // Lines are joined with no separator, so an href split across lines becomes one run of
            // text.
            for (String line = buffer.readLine(); line != null; line = buffer.readLine()) {
                content.append(line);
            }
            buffer.close();
            stream.close();
        } catch (IOException e) {
            // An unreachable base page or an error status is the caller's failure, not an empty list.
            throw new UncheckedIOException(e);
        }
        // get all the links out of the page
        String lcContent = content.toString().toLowerCase();
        int index = 0;
        // Each search starts where the previous one stopped, so index only moves forward.
        while ((index = lcContent.indexOf("<a", index)) != -1) {
            if ((index = lcContent.indexOf("href", index)) == -1) {
                break;
            }
            if ((index = lcContent.indexOf("=", index)) == -1) {
                break;
            }
            index++;
            String remaining = content.substring(index);
            // The opening quote is a delimiter, so for ="docs/a.html#top" the first token is
            // docs/a.html.
            StringTokenizer tokenizer = new StringTokenizer(remaining, "\t\n\r\">#");
            String path = tokenizer.nextToken();
            path = path.startsWith("/") ? path.substring(1, path.length()) : path;
            URL link = null;
            try {
                // Relative paths are appended to the base path: with base /mixits/32/ and href
                // /a.html, the link becomes /mixits/32/a.html.
                link = path.startsWith("http") ? new URL(path) : new URL(url, url.getPath() + path);
            } catch (MalformedURLException ex) {
            }

            if (link != null && link.getProtocol().compareTo(url.getProtocol()) == 0) {
                String status = null;
                try {
                    URLConnection linkConnection = link.openConnection();
                    linkConnection.setAllowUserInteraction(false);
                    // Header field 0 is the status line, such as HTTP/1.1 200 OK.
                    status = linkConnection.getHeaderField(0);
                } catch (IOException ex) {
                }
                if (status != null && status.matches(".*2\\d{2}.*")) {
                    URI _uri = null;
                    try {
                        _uri = link.toURI();
                    } catch (URISyntaxException ex) {
                    }
                    if (_uri != null && !resultingList.contains(_uri) && _uri.getHost().equals(base.getHost()) && !link.toString().matches(".*\\?.=.;.=.*")) {
                        resultingList.add(_uri);
                    }
                }                
            }
        }
        return resultingList;
    }

    public static void main(String... args) throws Exception {
        // The index page to list is the first argument; without one, the built-in page.
        URI base = new URI(args.length > 0 ? args[0] : "https://crawl.example/mixits/32/");
        for (URI uri : Crawler.list(base)) {
            System.out.println(uri);
        }
    }
}
