package org.telnovel.desktop.data.description.resource;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * One entry of a configuration: a value (a literal or a path) for a port or dependency, and
 * optionally the bundle file holding it. Written as rdf:value, dc:relation (the port or
 * dependency) and dc:source (the file).
 */
public class ConfigurationResource implements Cloneable {

	private String path;

	private ReferableResource referableResource;

	private BundleFile bundleFile;

	public ConfigurationResource(String path) {
		this.path = path;
	}

	/**
	 * The file is read back by name only, with no content; the bundle reader joins the content.
	 */
	public ConfigurationResource(Resource resource, String baseURI) throws TELNOVELDesktopIOException {
		if (resource.getProperty(RDF.value) != null) {
			path = resource.getProperty(RDF.value).getString();
		}
		Resource ref = resource.getPropertyResourceValue(DC.relation);
		if (ref != null) {
			// The kind comes from rdf:type. Anything not typed as an output port or a dependency,
			// including an untyped node, is read as an input port.
			if (ref.hasProperty(RDF.type, TELNOVEL.outport)) {
				referableResource = new OutputPort(ref, baseURI);
			} else if (ref.hasProperty(RDF.type, TELNOVEL.dependency)) {
				referableResource = new Dependency(ref, baseURI);
			} else {
				referableResource = new InputPort(ref, baseURI);
			}
		}
		Resource file = resource.getPropertyResourceValue(DC.source);
		if (file != null) {
			String name = BundleFile.filenameOf(file, baseURI);
			// An empty stream stands in for the content, so only the name and type are known here.
			bundleFile = new BundleFile(new ByteArrayInputStream(new byte[0]), name);
			bundleFile.readType(file);
		}
	}

	public Resource toResource(Model model, String baseURI) {
		// A blank node: the entry has no URI of its own and is reached only through the
		// configuration that links it.
		Resource resource = model.createResource();
		if (path != null) {
			resource.addProperty(RDF.value, path);
		}
		if (referableResource != null) {
			// Only the reference is written (URI, type, id), not the port's title or description.
			resource.addProperty(DC.relation, referableResource.toReference(model, baseURI));
		}
		if (bundleFile != null) {
			resource.addProperty(DC.source, bundleFile.toResource(model, baseURI));
		}
		return resource;
	}

	@Override
	public ConfigurationResource clone() {
		try {
			// Object.clone is shallow, so the copy shares the same ReferableResource and
			// BundleFile objects.
			return (ConfigurationResource) super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public ReferableResource getReferableResource() {
		return referableResource;
	}

	public void setReferableResource(ReferableResource referableResource) {
		this.referableResource = referableResource;
	}

	public BundleFile getBundleFile() {
		return bundleFile;
	}

	public void setBundleFile(BundleFile bundleFile) {
		this.bundleFile = bundleFile;
	}

	/**
	 * The plain file name: of the bundle file when there is one, else of the path.
	 */
	public String getFileName() {
		String name = bundleFile != null ? bundleFile.getFilename() : path;
		// Directories are dropped, so "data/in/a.txt" gives "a.txt".
		return name == null ? null : new File(name).getName();
	}

	@Override
	public String toString() {
		return path;
	}
}
