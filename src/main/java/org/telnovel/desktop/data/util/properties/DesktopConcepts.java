package org.telnovel.desktop.data.util.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * The concepts in use: the local concepts file (concepts.rdf in the settings folder) once one has
 * been written, else the defaults from the classpath file config/domain.rdf.
 */
public class DesktopConcepts
{
	/**
	 * Cached after the first load and replaced only by updateConceptsFile.
	 */
	private static Concepts concepts;

	private static File getConceptsFile()
	{
		return new File(DesktopProperties.getSettingsFolder(), "concepts.rdf");
	}

	/**
	 * Never null: if neither file can be read, the concepts are empty.
	 */
	public static synchronized Concepts getConcepts()
	{
		if (concepts == null)
		{
			try
			{
				File file = getConceptsFile();
				// An existing local file wins even if it cannot be parsed. In that case the catch
				// gives empty concepts, not the defaults.
				if (file.exists())
				{
					concepts = new Concepts();
					concepts.initFromFile(file);
				}
				else
				{
					concepts = getDefaultConcepts();
				}
			}
			catch (Exception e)
			{
				// Any failure, including missing defaults, caches empty concepts, so loading is
				// not retried.
				e.printStackTrace();
				concepts = new Concepts();
			}
		}
		return concepts;
	}

	public static Concepts getDefaultConcepts() throws TELNOVELDesktopIOException
	{
		InputStream in = DataUtils.getDefaultConcepts();
		if (in == null)
		{
			throw new TELNOVELDesktopIOException("Default concepts not found", DataUtils.DOMAIN_RDF);
		}
		Concepts defaults = new Concepts();
		try
		{
			defaults.initFromStream(in);
		}
		finally
		{
			// A failure to close is only printed, so the result or exception of initFromStream
			// stands.
			try
			{
				in.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return defaults;
	}

	/**
	 * Writes the given concepts to the local concepts file; they become the concepts in use.
	 */
	public static synchronized void updateConceptsFile(Concepts newConcepts) throws TELNOVELDesktopIOException
	{
		File file = getConceptsFile();
		// The file is overwritten.
		try (OutputStream out = new FileOutputStream(file))
		{
			newConcepts.toModel().write(out, "RDF/XML-ABBREV");
		}
		catch (IOException e)
		{
			throw new TELNOVELDesktopIOException(e, "Could not write concepts", file.getName());
		}
		// The cache is replaced only after the write succeeds. On failure the previous concepts
		// stay in use.
		concepts = newConcepts;
	}
}
