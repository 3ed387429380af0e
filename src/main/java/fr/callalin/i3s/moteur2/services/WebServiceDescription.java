package fr.callalin.i3s.moteur2.services;

import java.net.URI;

/**
 * A web service found in a repository: its name and the URI of its WSDL.
 */
public class WebServiceDescription {
	private String name;
	private URI wsdl;

	public WebServiceDescription(String name, URI wsdl) {
		this.name = name;
		this.wsdl = wsdl;
	}

	public String getName() {
		return name;
	}

	public URI getWSDL() {
		return wsdl;
	}

	/**
	 * Only the name is returned, so any text rendering shows it without the WSDL URI.
	 */
	public String toString() {
		return name;
	}
}
