package fr.callalin.i3s.moteur2.services;

import fr.callalin.i3s.moteur2.plugins.RepositoryInterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.wsdl.WSDLException;
import javax.xml.soap.SOAPException;

import jigsaw.ws.Element;
import jigsaw.ws.consumer.WSDLParserCacheManager;
import jigsaw.ws.consumer.type.TypedSynchronousConsumer;
import jigsaw.ws.parser.WSDLParser;

/**
 * Un lecteur des services d'un dépôt, basé sur la lecture de la page HTML du dépôt. 
 *
 */
public class DefaultRepository implements RepositoryInterface {
	/** value for unknown repository type */
	public static final int UNKNOWN = 0;
	/** value for Axis repository type */
	public static final int AXIS = 1;
	/** value for Axis2 repository type */
	public static final int AXIS2 = 2;
	/** value for Tomcat discovery repository type */
	public static final int TOMCAT = 3;
	
	/** machine cible */
	protected ServerName server;
	/** url du dépôt */
	protected URL url=null;
	/** type du dépôt */
	protected int type=UNKNOWN;
	/** liste des services détectés */
	protected List<WebServiceDescription> services;
	/** deconnecté ? */
	private boolean disconnected = false;
	
	/** Create a new repository accessor. No actual connection made.
	 * @param server Hostname (name or IP).
	 * @param port TCP connection port.
	 * @param path Path component, e.g. axis2/services/listServices.
	 */
	public DefaultRepository(String server, int port, String path) {
		// The ServerName is kept even when the URL cannot be built, so toString and the error text
		// can still report host and port.
		this.server = new ServerName(server, port, path);
		try {
			if (path != null) url = new URL("http://" + server + ":" + port + "/" + path);
			else url = new URL("http://" + server + ":" + port);
		} catch (MalformedURLException e) {
			// A null URL makes refresh throw ConnectionException instead of trying to connect.
			url=null;
		}
	}

	public DefaultRepository(String server, int port) {
		this(server, port, null); 
	}

	/**
	 * Leaves server null, so toString returns null; meant for subclasses that fill services
	 * themselves, as LocalRepository does.
	 */
	protected DefaultRepository() {
		
	}
	
	public String getHostname() {
		return server.getHostname();
	}
	public int getPort() {
		return server.getPort();
	}
	
	/**
	 * Fetches the repository page and fills services from it. Each line is first checked for a
	 * server signature and then, once the kind is Axis or Axis2, scanned for WSDL anchors. IO
	 * failures, an invalid URL and an unrecognised page all end in ConnectionException with
	 * disconnected set.
	 */
	public void refresh() throws RepositoryInterface.ConnectionException {
		if (url == null) {
			disconnected=true;
			throw new RepositoryInterface.ConnectionException("Invalid server name " + server.getHostname() + ":" + server.getPort());
		} else disconnected=false;
		// Cleared first, so a scan that finds nothing leaves services null and a later getServices
		// call scans again.
		services = null;
		try {
			BufferedReader lines = new BufferedReader(new InputStreamReader(url.openStream()));
			String l=null;
			while ((l = lines.readLine()) != null) {
				// Later lines can overwrite the kind; an Axis title counts only when it does not
				// also mention Axis2.
				if (l.contains("title") && l.contains("Axis") && !l.contains("Axis2")) type = AXIS;
				if (l.contains("title") && l.contains("Axis2")) type = AXIS2;
				if (l.contains("<link href=\"axis2-web")) type = AXIS2;				
				if (l.contains("title") && l.contains("Apache Tomcat")) {
					// the server can be a discovery repository. Get the
					// content of Tomcat discovery and the corresponding service 
					// links as if they would be found on Axis repositories
					type = TOMCAT;
					boolean foundDiscoveryService = false;
					try {
						// The discovery WSDL is looked for under the repository URL itself.
						URI dws = URI.create(url.toString() + "/TomcatDiscoveryService/TomcatDiscovery?wsdl");
						TypedSynchronousConsumer consumer = new TypedSynchronousConsumer(dws);
						WSDLParser p = WSDLParserCacheManager.getWSDLParser(dws);
						Element e = p.getRequestSequence("getServices");
						if (e != null) {
							ArrayList<String> res = null;
							// Only the first value of the typed result is used, and it is expected
							// to be a list of strings.
							Map<String,Object> result = consumer.dispatchAndType("getServices", e);
							if ((result != null) && (result.size() >0)) {
								Object r = result.values().iterator().next();
								if (r != null) res = (ArrayList) r;
							}
							foundDiscoveryService = true;
							if (res != null) {
								String dsc = null;
								String cname = InetAddress.getLocalHost().getCanonicalHostName();
								// The list alternates description and WSDL URL: [n1, u1, n2, u2]
								// gives two entries, dsc is reset after each pair, and a trailing
								// name without a URL is dropped.
								for (String testURL : res) {
									if (dsc == null) dsc = testURL;
									else {
										String wsd = testURL;
										int p0 = wsd.indexOf("://");
										if (p0>0) {
											int p1 = wsd.indexOf("/", p0+3);
											if (p1>0) {
												int pp1 = wsd.indexOf(":",p0+3);
												if ((pp1>0) && (pp1<p1)) p1=pp1;
												String sname = wsd.substring(p0+3, p1);
												if (sname.equals("localhost") || sname.equals("127.0.0.1")) ;
												else if (sname.equals(cname)) wsd = wsd.substring(0, p0+3)
																			  + "localhost"
																			  + wsd.substring(p1);
											}
										}
										if (wsd != null) {
											WebServiceDescription s = new WebServiceDescription(dsc, new URI(wsd));
											if (services==null) services = new ArrayList<WebServiceDescription>();
											services.add(s);
										}
										dsc = null;
									}
								}
							} // had result, parsed it
						}
					} catch (URISyntaxException e) {						
					} catch (SOAPException e) {						
					} catch (WSDLException e) {						
					}
					// Reached when the discovery call threw before succeeding or the WSDL had no
					// getServices request, and then the Axis2 listing on the same host and port is
					// tried.
					if (!foundDiscoveryService) {
						// fallback to Axis2 on the same node, and same port
						try {
							DefaultRepository fallback = new DefaultRepository(server.getHostname(), server.getPort(), "axis2/services/listServices");
							fallback.refresh();
							services = fallback.getServices();
							type = AXIS2;
						} catch (RepositoryInterface.ConnectionException f) { }
					}
				}
              // Every "a href=" in the line is consumed in turn. The 8-character skip drops the
              // opening quote, and a link counts only when "?wsdl" comes before "</a>". For `<a
              // href="Foo?wsdl">Foo</a>` the WSDL is "Foo?wsdl" and the name, read after the 7
              // characters `?wsdl">`, is "Foo".
              if (type==AXIS || type==AXIS2) {
                int i=-1;
                while ((i=l.indexOf("a href="))!=-1) {
	                l = l.substring(i+8);
	                int h = l.indexOf("</a>");
	                int j = l.indexOf("?wsdl");
	                if ((h>=0) && (j>=0) && (j<h)) {
		                if (services==null) services = new ArrayList<WebServiceDescription>();
		                String wsdl = l.substring(0, j+5);
		                try {
		                	if (type==AXIS2) {
		                		// Relative Axis2 links are resolved under /axis2/services/ on the
		                		// repository host; Axis links are always prefixed with
		                		// /axis/services/.
		                		if (!wsdl.startsWith("http")) {
		                			wsdl = "http://" + server.getHostname() + ":" + server.getPort() + "/axis2/services/" + wsdl;
		                		}
		                	}
		                	else if (type==AXIS) {
		                		wsdl = "http://" + server.getHostname() + ":" + server.getPort() + "/axis/services/" + wsdl;
		                	}
			                WebServiceDescription s = new WebServiceDescription(
                			        l.substring(j+7, h), new URI(wsdl));
                	        services.add(s);
		                } catch (URISyntaxException e) {}
	                }
                }
              }
            } // parsing html page
            lines.close();
            // A page that matched no signature is treated as a failed connection even though it
            // was read.
            if (type==UNKNOWN) {
            	disconnected=true;
				throw new RepositoryInterface.ConnectionException("Unknown repository server " + this.toString());            	
            }
        } catch (IOException e) {
        	// Connection and read errors are reported as ConnectionException carrying the IO
        	// message.
        	disconnected=true;
			throw new RepositoryInterface.ConnectionException(e.getMessage());
        }
	}
	
	public List<WebServiceDescription> getServices() throws RepositoryInterface.ConnectionException {
		// Lazy: the first call, or any call after a scan that found nothing, performs a full
		// refresh.
		if (services == null) refresh();
		return services;
	}
	
	public String toString() {
		if (server == null) return null;
		// HTML label for lists; a failed refresh adds a red disconnected marker after the URL.
		String d = disconnected? " <a color=\"red\">[disconnected]</a></html>" : "</html>";
		if (url==null) return "<html>http://" + server.getHostname() + ":" + server.getPort() + d;
		else return "<html>" + url.toString() + d;
	}
}
