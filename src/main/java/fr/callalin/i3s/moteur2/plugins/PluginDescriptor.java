/*
 * Holds a plugin's kind, name, URI and parameter map; MoteurPlugins reads the name and URI to load
 * listener factories.
 */
package fr.callalin.i3s.moteur2.plugins;

import java.net.URI;
import java.util.HashMap;

/**
 * A plugin: its kind, name, location and parameters.
 */
public class PluginDescriptor {

	public enum Type { REPOSITORY, WORKFLOW_LISTENER }

	private Type type;
	private String name;
	private URI uri;
	private HashMap<String, String> parameters;

	public PluginDescriptor(Type type, String name, URI uri) {
		this(type, name, uri, new HashMap<String, String>());
	}

	public PluginDescriptor(Type type, String name, URI uri, HashMap<String, String> parameters) {
		this.type = type;
		this.name = name;
		this.uri = uri;
		// A null map becomes an empty one, so the parameter methods never meet null; a map passed
		// in is kept as is, so its owner sees later changes.
		this.parameters = parameters == null ? new HashMap<String, String>() : parameters;
	}

	public String getName() {
		return name;
	}

	public URI getURI() {
		return uri;
	}

	public Type getType() {
		return type;
	}

	/**
	 * Returns the live map, so changes made by the caller change this descriptor.
	 */
	public HashMap<String, String> getParameters() {
		return parameters;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public void addParameter(String name, String value) {
		parameters.put(name, value);
	}

	public void removeParameter(String name) {
		parameters.remove(name);
	}

	public String toString() {
		// Printing a descriptor shows only its name.
		return name;
	}
}
