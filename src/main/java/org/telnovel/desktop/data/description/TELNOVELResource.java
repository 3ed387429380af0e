package org.telnovel.desktop.data.description;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;

import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Base of every element of a bundle description that is read from and written to RDF. The base
 * URI is the prefix of the URIs written for the bundle's own resources.
 */
public abstract class TELNOVELResource
{
	/**
	 * This default holds until setBaseURI is called or the subclass's reading sets another value.
	 */
	protected String baseURI = DataUtils.BASE_URI;

	public TELNOVELResource()
	{
	}

	/**
	 * Reads the element from the resource. Subclass fields are not yet initialised at this point.
	 */
	public TELNOVELResource(Resource resource) throws TELNOVELDesktopIOException
	{
		// This calls the subclass's fromResource before the subclass's field initialisers run. Any
		// value it stores in a field that has an initialiser is then overwritten.
		fromResource(resource);
	}

	protected abstract void fromResource(Resource resource) throws TELNOVELDesktopIOException;

	public abstract Resource toResource(Model model);

	public String getBaseURI()
	{
		return baseURI;
	}

	public void setBaseURI(String baseURI)
	{
		this.baseURI = baseURI;
	}
}
