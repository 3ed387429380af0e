/*
 * Reads a bundle zip into a tree of aggregated resources. The constructor reads the root
 * aggregation while the zip is open and marks it primary. readAggregation parses a folder's
 * resource map, builds the metadata object by the map's primary type and copies in the bytes of
 * each listed file. For the root only, it also recurses into every secondary folder and links each
 * child configuration's entries to matching files.
 */
package org.telnovel.desktop.data.description;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.ResourceMap;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A bundle zip read back in the layout DataUtils.bundle writes: resourceMap.rdf and metadata.rdf
 * for the primary resource, &lt;uuid&gt;/resourceMap.rdf and &lt;uuid&gt;/metadata.rdf for each
 * other aggregation, and the files the resource maps list.
 */
public class TELNOVELBundle
{
	private AggregatedResource aggregatedResource;

	public TELNOVELBundle(File file) throws TELNOVELDesktopIOException
	{
		try (ZipFile zip = new ZipFile(file))
		{
			// An empty folder makes the entry names the bare map and metadata names at the zip
			// root.
			aggregatedResource = readAggregation(zip, "");
			// Null here means the map's primary type is none that readMetadata builds.
			if (aggregatedResource == null)
			{
				throw new TELNOVELDesktopIOException("No primary resource in bundle", file.getName());
			}
			aggregatedResource.setPrimary(true);
		}
		catch (TELNOVELDesktopIOException e)
		{
			throw e;
		}
		catch (IOException | RuntimeException e)
		{
			// Unchecked failures are wrapped too, so callers only handle this one exception type.
			throw new TELNOVELDesktopIOException(e, "Could not read bundle", file.getName());
		}
	}

	public AggregatedResource getAggregatedResource()
	{
		return aggregatedResource;
	}

	/**
	 * Reads the aggregation whose resource map and metadata lie under the given folder ("" for the
	 * primary one), with its files and, for the primary one, its secondary aggregations.
	 */
	private AggregatedResource readAggregation(ZipFile zip, String folder) throws IOException
	{
		ResourceMap map = new ResourceMap(open(zip, folder + DataUtils.RESOURCE_MAP));
		String base = map.getBaseURI();
		AggregatedResource resource = readMetadata(zip, folder + DataUtils.METADATA_RDF, map.getPrimaryType(), base);
		if (resource == null)
		{
			return null;
		}

		// A listed file with no matching zip entry is skipped without error.
		for (Resource r : map.getTertiaryAggregations())
		{
			String name = BundleFile.filenameOf(r, base);
			ZipEntry entry = zip.getEntry(name);
			if (entry == null)
			{
				continue;
			}
			BundleFile bundleFile = new BundleFile(zip.getInputStream(entry), name);
			// If the reference carries several known kinds, the last in FileType order wins, since
			// readType keeps setting the type.
			bundleFile.readType(r);
			resource.getBundleFiles().add(bundleFile);
		}

		// Only the root recurses, so secondaries of a secondary aggregation are not read.
		if (folder.isEmpty())
		{
			for (Resource r : map.getSecondaryAggregations())
			{
				// each secondary aggregation is base + uuid + "/metadata.rdf"
				String path = r.getURI().startsWith(base) ? r.getURI().substring(base.length()) : r.getURI();
				// For example a path of "abc/metadata.rdf" gives folder "abc/", whose map is then
				// read from "abc/" plus the map name.
				String childFolder = path.substring(0, path.lastIndexOf('/') + 1);
				AggregatedResource child = readAggregation(zip, childFolder);
				if (child != null)
				{
					// Runs after the root's files were added above, so configuration entries can
					// find them.
					joinFiles(child, resource);
					resource.getAggregatedResources().add(child);
				}
			}
		}
		return resource;
	}

	/**
	 * Gives the configuration entries that name a bundle file the content of that file.
	 */
	private void joinFiles(AggregatedResource child, AggregatedResource primary)
	{
		if (!(child instanceof Configuration)) return;
		for (ConfigurationResource cr : ((Configuration) child).getResources())
		{
			if (cr.getBundleFile() == null) continue;
			for (BundleFile f : primary.getBundleFiles())
			{
				// Child files are scanned after the root's, so a same-named file of the child
				// replaces a match found here.
				if (f.getFilename().equals(cr.getBundleFile().getFilename()))
				{
					cr.setBundleFile(f);
				}
			}
			for (BundleFile f : child.getBundleFiles())
			{
				if (f.getFilename().equals(cr.getBundleFile().getFilename()))
				{
					cr.setBundleFile(f);
				}
			}
		}
	}

	/**
	 * Builds the class the resource map's type names.
	 */
	private AggregatedResource readMetadata(ZipFile zip, String entry, RDFNode type, String base) throws IOException
	{
		InputStream in = open(zip, entry);
		if (type == null || type.equals(TELNOVEL.implementation))
		{
			return new WorkflowImplementation(in, base);
		}
		if (type.equals(TELNOVEL.workflow))
		{
			return new AbstractWorkflow(in, base);
		}
		if (type.equals(TELNOVEL.dataconfiguration) || type.equals(TELNOVEL.environmentconfiguration)
				|| type.equals(TELNOVEL.executionconfiguration))
		{
			return new Configuration(in, base);
		}
		// Other types give null, which the caller skips for a secondary and rejects for the root.
		return null;
	}

	private static InputStream open(ZipFile zip, String name) throws IOException
	{
		// A missing entry throws instead of giving a null stream, so it aborts the whole read.
		ZipEntry entry = zip.getEntry(name);
		if (entry == null)
		{
			throw new TELNOVELDesktopIOException("Missing bundle entry", name);
		}
		return zip.getInputStream(entry);
	}
}
