/*
 * Stand-in for a VO's VOMS server (a sign-in service, not rebuilt): an HTTPS endpoint on loopback
 * that answers the VOMS REST request "GET /generate-ac?fqans=...&lifetime=..." of
 * org.italiangrid:voms-api-java's client. Any client holding a certificate (or proxy) of the
 * trusted CAs is a member of the one VO served, and gets an attribute certificate for it, built
 * and signed with the server's host credential by voms-api-java's VOMSACGenerator.
 *
 *   java vomsd.VOMSStandIn [port [vo [cert key [caDir]]]]
 *   defaults: 15000 testvo /etc/grid-security/hostcert.pem /etc/grid-security/hostkey.pem
 *             /etc/grid-security/certificates
 */
package vomsd;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.util.encoders.Base64;
import org.italiangrid.voms.VOMSGenericAttribute;
import org.italiangrid.voms.asn1.VOMSACGenerator;
import org.italiangrid.voms.util.CertificateValidatorBuilder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import eu.emi.security.authn.x509.X509Credential;
import eu.emi.security.authn.x509.impl.PEMCredential;
import eu.emi.security.authn.x509.impl.SocketFactoryCreator;
import eu.emi.security.authn.x509.proxy.ProxyUtils;

public class VOMSStandIn implements HttpHandler {

    /** Longest attribute certificate handed out, in seconds. */
    private static final int MAXIMUM_LIFETIME = 7 * 24 * 3600;
    private static final int DEFAULT_LIFETIME = 12 * 3600;

    private final String vo;
    private final int port;
    private final VOMSACGenerator generator;

    VOMSStandIn(String vo, int port, X509Credential credential) {
        this.vo = vo;
        this.port = port;
        this.generator = new VOMSACGenerator(credential);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 15000;
        String vo = args.length > 1 ? args[1] : "testvo";
        String certificate = args.length > 3 ? args[2] : "/etc/grid-security/hostcert.pem";
        String key = args.length > 3 ? args[3] : "/etc/grid-security/hostkey.pem";
        String caDirectory = args.length > 4 ? args[4] : "/etc/grid-security/certificates";

        // Proxies made by jglobus (e.g. those MyProxy hands out) carry 512-bit keys
        Security.setProperty("jdk.certpath.disabledAlgorithms", "MD2, MD5, RSA keySize < 512");
        X509Credential credential = new PEMCredential(key, certificate, null);
        SSLContext context = SocketFactoryCreator.getSSLContext(credential,
                CertificateValidatorBuilder.buildCertificateValidator(caDirectory), null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        server.setHttpsConfigurator(new HttpsConfigurator(context) {
            @Override
            public void configure(HttpsParameters parameters) {
                SSLParameters ssl = getSSLContext().getDefaultSSLParameters();
                ssl.setNeedClientAuth(true);
                parameters.setSSLParameters(ssl);
            }
        });
        server.createContext("/generate-ac", new VOMSStandIn(vo, port, credential));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("VOMS stand-in for VO " + vo + " on 127.0.0.1:" + port);
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            String fqans = query.containsKey("fqans") ? query.get("fqans") : "/" + vo;
            for (String fqan : fqans.split(",")) {
                // Only the VO prefix of each requested FQAN is checked here, and no group or role
                // membership is looked up for the client.
                if (!fqan.equals("/" + vo) && !fqan.startsWith("/" + vo + "/")) {
                    reply(exchange, 400, "<error><code>BadRequest</code><message>Unknown VO or group: " + fqan
                            + "</message></error>");
                    return;
                }
            }
            int lifetime = query.containsKey("lifetime") ? Integer.parseInt(query.get("lifetime")) : DEFAULT_LIFETIME;
            lifetime = Math.min(lifetime <= 0 ? DEFAULT_LIFETIME : lifetime, MAXIMUM_LIFETIME);

            Certificate[] peer = ((HttpsExchange) exchange).getSSLSession().getPeerCertificates();
            X509Certificate[] chain = Arrays.copyOf(peer, peer.length, X509Certificate[].class);
            X509Certificate holder = ProxyUtils.getEndUserCertificate(chain);

            long now = System.currentTimeMillis();
            List<String> targets = query.containsKey("targets") ? Arrays.asList(query.get("targets").split(","))
                    : Collections.<String>emptyList();
            // Whatever groups the request names under the VO, the certificate carries only the
            // VO's root FQAN with null role and capability, whereas a real VOMS server puts in the
            // requested groups and roles the member holds; a request for "/testvo/sub" still gets
            // just "/testvo/Role=NULL/Capability=NULL".
            X509AttributeCertificateHolder ac = generator.generateVOMSAttributeCertificate(
                    Collections.singletonList("/" + vo + "/Role=NULL/Capability=NULL"),
                    Collections.<VOMSGenericAttribute>emptyList(), targets, holder, BigInteger.valueOf(now),
                    new Date(now - 60000), new Date(now + lifetime * 1000L), vo, "localhost", port);
            reply(exchange, 200, "<ac>" + new String(Base64.encode(ac.getEncoded()), "US-ASCII") + "</ac>");
        } catch (RuntimeException ex) {
            reply(exchange, 500, "<error><code>InternalError</code><message>" + ex + "</message></error>");
        }
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> values = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                }
            }
        }
        return values;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] data = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><voms>" + body + "</voms>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/xml");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream stream = exchange.getResponseBody();
        stream.write(data);
        stream.close();
    }
}
