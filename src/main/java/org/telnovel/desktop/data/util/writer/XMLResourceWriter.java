package org.telnovel.desktop.data.util.writer;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.telnovel.desktop.data.description.TELNOVELResource;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.FOAF;
import org.telnovel.desktop.data.util.vocab.ORE;
import org.telnovel.desktop.data.util.vocab.SKOS;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * Writes one resource description as RDF (RDF/XML unless another Jena language is named) with
 * absolute URIs. The given stream is left open, so several descriptions can go into one zip.
 */
public class XMLResourceWriter
{
	/**
	 * Null leaves the resource's own base URI in place.
	 */
	private String baseURI;

	public void setBaseURI(String baseURI)
	{
		this.baseURI = baseURI;
	}

	public void write(OutputStream out, TELNOVELResource resource) throws TELNOVELDesktopIOException
	{
		write(out, resource, "RDF/XML");
	}

	public void write(OutputStream out, TELNOVELResource resource, String lang) throws TELNOVELDesktopIOException
	{
		// The base is set on the resource itself and stays after this call.
		if (baseURI != null)
		{
			resource.setBaseURI(baseURI);
		}
		Model model = ModelFactory.createDefaultModel();
		// The prefixes only shorten the output; the statements written are the same without them.
		model.setNsPrefix("telnovel", TELNOVEL.NS);
		model.setNsPrefix("ore", ORE.NS);
		model.setNsPrefix("foaf", FOAF.NS);
		model.setNsPrefix("skos", SKOS.NS);
		model.setNsPrefix("dc", "http://purl.org/dc/elements/1.1/");
		model.setNsPrefix("dcterms", "http://purl.org/dc/terms/");
		// Each call fills a fresh model, so only this resource's description is written.
		resource.toResource(model);

		// written to a buffer first: Jena's writers may close or hold the stream they get
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// lang is a Jena language name such as "RDF/XML", "N-TRIPLE" or "TURTLE".
		model.write(buffer, lang);
		try
		{
			// out is flushed but not closed, so the caller can still close its own entry or write
			// more.
			buffer.writeTo(out);
			out.flush();
		}
		catch (IOException e)
		{
			// String.valueOf gives "null" when no base URI was set.
			throw new TELNOVELDesktopIOException(e, "Could not write resource", String.valueOf(baseURI));
		}
	}
}
