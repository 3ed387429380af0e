package org.telnovel.desktop.data.util;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextArea;

import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.bundle.ResourceMap;
import org.telnovel.desktop.data.description.handler.TransferDependency;
import org.telnovel.desktop.data.description.handler.TransferPort;
import org.telnovel.desktop.data.description.handler.TransferSignature;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.properties.UserCredentials;
import org.telnovel.desktop.data.util.vocab.XSDDataType;
import org.telnovel.desktop.data.util.writer.XMLResourceWriter;

/**
 * Static helpers for bundling, unbundling, remote repository access and
 * data type handling.
 */
public class DataUtils
{
	/**
	 * ASCII 30 separates fields within one entry returned by readDir; ASCII 31 separates entries,
	 * so neither may appear inside a field value.
	 */
	public static final String UNIT = Character.toString((char) 30);
	public static final String RECORD = Character.toString((char) 31);
	public static final String BASE_URI = "http://telnovel-workflow/bundle/";
	public static final String RESOURCE_MAP = "resourceMap.rdf";
	public static final String METADATA_RDF = "metadata.rdf";
	public static final String CONFIG_DIR = "config";
	public static final String CONCEPTS_RDF = CONFIG_DIR + "/concepts.rdf";
	public static final String DOMAIN_RDF = CONFIG_DIR + "/domain.rdf";

	public static final String ZIP_SEP = "/";
	private static String[] ignores ={ ".DS_Store", "CVS", ".svn" };

	private static ClassLoader classLoader;

	/**
	 * Return the default concept catalogue from the classpath.
	 */
	static public InputStream getDefaultConcepts()
	{
		return getClassLoader().getResourceAsStream(DOMAIN_RDF);
	}

	static public ClassLoader getClassLoader()
	{
		if (classLoader == null)
		{
			classLoader = DataUtils.class.getClassLoader();
		}
		return classLoader;
	}

	/**
	 * Shared validator
	 */
	static public Set<ValidationError> validate(AggregatedResource resource)
	{
		return resource.validate();
	}

	/**
	 * Bundles the AggregatedResource into the ZIP format and writes it to the
	 * given File.
	 *
	 * @param zip the target zip to create
	 * @return said zip
	 * @throws TELNOVELDesktopIOException
	 */
	static public File bundle(File zip, AggregatedResource resource) throws TELNOVELDesktopIOException
	{

		/* bundle file */
		ZipOutputStream zos;
		// Each writer below calls putNextEntry for every entry. ZipOutputStream closes the
		// previous entry on each call, so metadata, resource maps and files share one stream in
		// sequence.
		try
		{
			zos = new ZipOutputStream(new FileOutputStream(zip));
		}
		catch (IOException e)
		{
			throw new TELNOVELDesktopIOException(e, "Could Not Create ZIP", zip.getName());
		}

		/** workflow should be primary */
		resource.setPrimary(true);

		/* write resourcemap */
		writeResourceMap(zos, resource);

		/* write the workflow, then any configurations */
		writeMetadata(zos, resource);

		/* write any files in the ZIP */
		writeBundleFiles(zos, resource);

		try
		{
			zos.flush();
			zos.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return zip;
	}

	/**
	 * Uploads the given file to the validation service and parses the
	 * returned signature result.
	 *
	 * @param file the file to send
	 * @return the result, or null if the service reported an error
	 * @throws TELNOVELDesktopIOException
	 */
	static public SignatureResult validate(File file, String urlString, UserCredentials userCredentials) throws TELNOVELDesktopIOException
	{
		SignatureResult output = null;
		StringBuilder sb = new StringBuilder();

		try
		{

			URL u = new URL(urlString);
			URLConnection uc = u.openConnection();

			String authString = userCredentials.getUsername() + ":" + userCredentials.getPassword();
			String authStringEnc = Base64.encode(authString.getBytes());
			uc.setRequestProperty("Authorization", "Basic " + authStringEnc);

			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setAllowUserInteraction(false);

			DataOutputStream dstream = new DataOutputStream(uc.getOutputStream());

			/**
			 * get the bytes from the file, and write to the connection
			 */
			FileInputStream fin = new FileInputStream(file);

			// Get the size of the file
			long length = file.length();

			byte[] bytes = new byte[(int) length];

			int offset = 0;
			int numRead = 0;
			// read may return fewer bytes than asked, so the loop continues until the buffer is
			// full or the stream ends. A file over Integer.MAX_VALUE bytes does not fit in this
			// array.
			while (offset < bytes.length && (numRead = fin.read(bytes, offset, bytes.length - offset)) >= 0)
			{
				offset += numRead;
			}

			fin.read(bytes);
			fin.close();

			dstream.write(bytes);
			dstream.close();

			// Non-HTTP connections keep this value and never read a response, so the method
			// returns null.
			int responseCode = 404;
			if (uc instanceof HttpURLConnection)
			{
				HttpURLConnection httpConnection = (HttpURLConnection) uc;
				responseCode = httpConnection.getResponseCode();

				String fileTitle = "validation-";

				// Codes below 400 are saved to a debug .rdf file and parsed from there. Anything
				// else is logged and the result stays null.
				if (responseCode < 400)
				{
					File response = Locations.getDebugFile(fileTitle, ".rdf", true);
					FileOutputStream fos = new FileOutputStream(response);
					InputStream in = httpConnection.getInputStream();

					BufferedReader r = new BufferedReader(new InputStreamReader(in));
					String line = null;
					while ((line = r.readLine()) != null)
					{
						line = line + "\n";
						fos.write(line.getBytes());
					}
					fos.close();

					FileInputStream fis = new FileInputStream(response);
					output = new SignatureResult(fis);
				}
				else
				{
					File response = Locations.getDebugFile(fileTitle, ".log", true);
					FileOutputStream fos = new FileOutputStream(response);
					fos.write(Base64.decode(httpConnection.getResponseMessage()));
					fos.close();
				}
			}
		}
		catch (IOException e)
		{
			throw new TELNOVELDesktopIOException(e, "Publish Failed", e.getMessage());
		}
		return output;
	}

	static public Concepts updateConcepts(String urlString, UserCredentials userCredentials) throws TELNOVELDesktopIOException
	{
		try
		{

			URL u = new URL(urlString);
			URLConnection uc = u.openConnection();

			String authString = userCredentials.getUsername() + ":" + userCredentials.getPassword();
			String authStringEnc = Base64.encode(authString.getBytes());
			uc.setRequestProperty("Authorization", "Basic " + authStringEnc);

			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setAllowUserInteraction(false);

			// The response code, and therefore the merge, needs HTTP. Other URL schemes return
			// null.
			if (!(uc instanceof HttpURLConnection))
			{
				return null;
			}

			HttpURLConnection httpConnection = (HttpURLConnection) uc;

			int responseCode = httpConnection.getResponseCode();

			String fileTitle = "concepts-";

			if (responseCode < 400)
			{
				File response = Locations.getDebugFile(fileTitle, ".rdf", true);
				FileOutputStream fos = new FileOutputStream(response);
				InputStream in = httpConnection.getInputStream();

				BufferedReader r = new BufferedReader(new InputStreamReader(in));
				String line = null;
				while ((line = r.readLine()) != null)
				{
					line = line + "\n";
					fos.write(line.getBytes());
				}
				fos.close();

				/* get concepts */
				Concepts remoteConcepts = new Concepts();

				remoteConcepts.initFromFile(response);

				/* update, merge and write */
				Concepts localConcepts = DesktopConcepts.getConcepts();
				// Remote concepts are merged into the local set, which is then persisted, so local
				// additions survive an update.
				localConcepts.merge(remoteConcepts);
				DesktopConcepts.updateConceptsFile(localConcepts);

				/* return */
				return localConcepts;
			}
			else
			{
				File response = Locations.getDebugFile(fileTitle, ".log", true);
				FileOutputStream fos = new FileOutputStream(response);
				fos.write(Base64.decode(httpConnection.getResponseMessage()));
				fos.close();
				return null;
			}
		}
		catch (IOException e)
		{
			throw new TELNOVELDesktopIOException(e, "Concept Retrieval Failed", e.getMessage());
		}
	}

	public static List<RepositoryEntry> readDir(String urlString, UserCredentials userCredentials) throws TELNOVELDesktopIOException
	{
		List<RepositoryEntry> locations = new ArrayList<RepositoryEntry>();
		try
		{
			URL u = new URL(urlString);
			URLConnection uc = u.openConnection();

			String authString = userCredentials.getUsername() + ":" + userCredentials.getPassword();
			String authStringEnc = Base64.encode(authString.getBytes());
			uc.setRequestProperty("Authorization", "Basic " + authStringEnc);

			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setAllowUserInteraction(false);

			InputStream in = uc.getInputStream();

			BufferedReader r = new BufferedReader(new InputStreamReader(in));
			String line = null;
			StringBuilder sb = new StringBuilder();

			while ((line = r.readLine()) != null)
			{
				sb.append(line);
			}

			// The response is split on records first, then each record on units. Line breaks are
			// dropped when reading, so a record that spans lines is joined without a separator.
			// Empty trailing strings are discarded by split, but an empty body still yields one
			// record holding one empty field.
			String[] row = sb.toString().split(RECORD);

			for (String s : row)
			{
				String[] location = s.split(UNIT);

				List<String> input = new ArrayList<String>();
				Collections.addAll(input, location);

				// Every record becomes an entry, including blank ones, so callers may see an entry
				// whose head is an empty string.
				locations.add(new RepositoryEntry(input));
			}
		}
		catch (IOException e)
		{
			throw new TELNOVELDesktopIOException(e, "Publish Failed", e.getMessage());
		}

		return locations;
	}

	/**
	 * Writes the metadata files in the RDF/XML format to the given
	 * ZipOutputStream. N.B these need to be linked into according to the
	 * resource map
	 *
	 * @param out
	 * @param resource
	 * @throws TELNOVELDesktopIOException
	 */
	public static void writeMetadata(ZipOutputStream out, AggregatedResource resource) throws TELNOVELDesktopIOException
	{

		/** Write the workflow */
		XMLResourceWriter w = new XMLResourceWriter();
		w.setBaseURI(resource.getBaseURI());

		addToZip(out, DataUtils.METADATA_RDF);
		w.write(out, resource, "RDF/XML-ABBREV");

		/** write aggregate resources */
		for (AggregatedResource child : resource.getAggregatedResources())
		{
			if (child != null)
			{
				child.setBaseURI(resource.getBaseURI());
				// Each child's metadata goes under a folder named by its uuid, for example
				// "<uuid>/metadata.rdf", beside the top-level metadata.rdf.
				addToZip(out, child.getUuid() + DataUtils.ZIP_SEP + DataUtils.METADATA_RDF);
				w.write(out, child, "RDF/XML-ABBREV");
			}
		}

		try
		{
			out.closeEntry();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Add any files to the given ZipOutputStream
	 *
	 * @param out
	 * @param resource
	 * @throws TELNOVELDesktopIOException
	 */
	private static void writeBundleFiles(ZipOutputStream out, AggregatedResource resource) throws TELNOVELDesktopIOException
	{
		// the workflow's bundlefiles are written as they are; children's
		// files are only written when they have content
		for (BundleFile f : resource.getBundleFiles())
		{
			addToZip(out, f);
		}
		for (AggregatedResource child : resource.getAggregatedResources())
		{
			if (child != null)
			{
				for (BundleFile f : child.getBundleFiles())
				{
					// Child files without content would otherwise be written as empty entries.
					if (f.getOutputStream() != null)
					{
						addToZip(out, f);
					}
				}
			}
		}

		try
		{
			out.closeEntry();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static void writeResourceMap(ZipOutputStream out, AggregatedResource resource) throws TELNOVELDesktopIOException
	{
		XMLResourceWriter w = new XMLResourceWriter();
		w.setBaseURI(resource.getBaseURI());

		addToZip(out, RESOURCE_MAP);

		ResourceMap workflowResourceMap = new ResourceMap(resource);
		w.write(out, workflowResourceMap);

		for (AggregatedResource child : resource.getAggregatedResources())
		{
			if (child != null)
			{
				child.setBaseURI(resource.getBaseURI());
				// Child resource maps mirror the metadata layout: "<uuid>/resourceMap.rdf".
				addToZip(out, child.getUuid() + ZIP_SEP + RESOURCE_MAP);
				ResourceMap configurationResourceMap = new ResourceMap(child);
				w.write(out, configurationResourceMap);
			}
		}

		try
		{
			out.closeEntry();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static BundleFile createBundleFile(File file, String path) throws TELNOVELDesktopIOException
	{
		// first create BundleFile
		BundleFile bundleFile = new BundleFile(file, path);

		// add any children if this is a directory
		if (file != null && file.isDirectory())
		{
			for (File f : file.listFiles())
			{
				// Children get paths prefixed with the directory's bundle name, for example
				// "dir/sub/file.txt".
				addChildBundleFile(f, bundleFile.getFilename() + DataUtils.ZIP_SEP, bundleFile.getBundleFiles());
			}
		}
		return bundleFile;
	}

	public static Set<BundleFile> addChildBundleFile(File file, String path, Set<BundleFile> bundleFiles) throws TELNOVELDesktopIOException
	{
		if (file.isDirectory())
		{
			for (File f : file.listFiles())
			{
				DataUtils.addChildBundleFile(f, path + file.getName() + DataUtils.ZIP_SEP, bundleFiles);
			}
		}
		else
		{
			BundleFile bundleFile = new BundleFile(file, path);
			bundleFile.setType(BundleFile.FileType.BUNDLE_FILE);
			bundleFiles.add(bundleFile);
		}
		return bundleFiles;
	}

	public static Date xmlTimestampToDate(String xmlDateTime) throws ParseException
	{
		// The Z pattern reads and writes offsets as +0000, while xsd:dateTime uses +00:00. A 25
		// character value such as 2010-05-04T12:30:00+01:00 has its colon at index 22, which is
		// removed before parsing.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
		/*
		 * SimpleDate Format only supports +0000 not +00:00
		 */
		if (xmlDateTime.length() != 25)
			throw new ParseException("Date not in expected xml datetime format", 0);
		// Fractional seconds or a trailing Z change the length from 25, so those inputs are
		// rejected above instead of being mis-cut here.
		StringBuilder sb = new StringBuilder("" + xmlDateTime);
		sb.deleteCharAt(22);
		return simpleDateFormat.parse(sb.toString());
	}

	public static String dateToXmlTimestamp(Date xmlDateTime)
	{
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

		String s = simpleDateFormat.format(xmlDateTime);
		/*
		 * SimpleDate Format only supports +0000 not +00:00
		 */
		StringBuilder sb = new StringBuilder("" + s);
		// Format output is always 24 characters, for example 2010-05-04T12:30:00+0100. Inserting
		// at 22 gives the +01:00 form that xmlTimestampToDate accepts back.
		sb.insert(22, ':');
		return sb.toString();
	}

	/**
	 * Add the bundle file's contents to the given ZipOutputStream
	 *
	 * @param out
	 * @param f
	 * @throws TELNOVELDesktopIOException
	 */
	public static void addToZip(ZipOutputStream out, BundleFile f) throws TELNOVELDesktopIOException
	{
		try
		{
			out.putNextEntry(new ZipEntry(f.getFilename()));
			f.getByteArrayOutputStream().writeTo(out);
		}
		catch (IOException e)
		{
			throw new TELNOVELDesktopIOException(e, "Failed to write to ZIP", f.getFilename());
		}
	}

	/**
	 * Convenience method
	 *
	 * @param out
	 * @param filename
	 * @throws TELNOVELDesktopIOException
	 */
	public static void addToZip(ZipOutputStream out, String filename) throws TELNOVELDesktopIOException
	{
		try
		{
			out.putNextEntry(new ZipEntry(filename));
		}
		catch (IOException e)
		{
			throw new TELNOVELDesktopIOException(e, "Failed to write to ZIP", filename);
		}
	}

	/**
	 * The list of RDF XML Schema Data Type URI mappings for inputs, outputs and
	 * dependencies.
	 */
	private static List<XSDDataType> mappings = XSDDataType.getSimpleTypes();

	/**
	 * Sets the data type of the given port, via its mapping i.e. if
	 * String:string then the dataType is set to 'http://www.w3.org/2001/XMLSchema#string'
	 *
	 * @param port
	 */
	public static void setDatatype(TransferPort port)
	{
		System.out.println("Processing port type: " + port.getType());
		// The loop does not stop at the first match, so a later mapping that accepts the
		// already-rewritten URI is checked against the new type.
		for (XSDDataType m : mappings)
		{
			if (m.isDataType(port.getType()))
			{
				port.setType(m.getURI());
				System.out.println("Type found!");
			}
		}
	}

	public static String getDatatype(ReferableResource port)
	{
		// Returns the mapping's display form when one matches, otherwise the raw data type
		// unchanged.
		for (XSDDataType m : mappings)
		{
			if (m.isDataType(port.getDataType()))
			{
				return m.toString();
			}
		}
		return port.getDataType();
	}

	/**
	 * Sets the data type of the given resource, via its mapping i.e. if
	 * String:string then the dataType is set to 'http://www.w3.org/2001/XMLSchema#string'
	 *
	 * @param referableResource
	 */
	public static void setDatatype(ReferableResource referableResource)
	{
		for (XSDDataType m : mappings)
		{
			if (m.isDataType(referableResource.getDataType()))
				referableResource.setDataType(m.getURI());
		}
	}

	/**
	 * Sets the data type of the given dependency, via its mapping i.e. if
	 * String:string then the dataType is set to 'http://www.w3.org/2001/XMLSchema#string'
	 *
	 * @param dependency
	 */
	public static void setDatatype(TransferDependency dependency)
	{
		System.out.println("Processing dependency type: " + dependency.getType());

		for (XSDDataType m : mappings)
		{
			if (m.isDataType(dependency.getType()))
			{
				dependency.setType(m.getURI());
				System.out.println("Type found!");
			}
		}
	}

	/**
	 * Sets the data type of ports (inputs and outputs) and dependencies, via a
	 * mapping. See setDatatype(TransferPort port) and
	 * setDatatype(TransferDependency dependency)
	 *
	 * @param transferSignature
	 */
	public static void setDataTypes(TransferSignature transferSignature)
	{
		// for each type of port set the data type so it's recognised
		for (TransferPort port : transferSignature.getInputs())
			setDatatype(port);

		for (TransferPort port : transferSignature.getOutputs())
			setDatatype(port);

		// for each dependency set the data type so it's recognised
		for (TransferDependency dependency : transferSignature.getDependencies())
			setDatatype(dependency);
	}

	/**
	 * Unzip it
	 *
	 * @param zipFile input zip file
	 * @param destDir zip file output folder
	 */
	public static void extract(File zipFile, File destDir) throws IOException
	{
		ZipFile f = new ZipFile(zipFile);
		try
		{
			extract(f, destDir);
		}
		finally
		{
			f.close();
		}
	}

	public static void extract(ZipFile zipFile, File destDir) throws IOException
	{
		Enumeration en = zipFile.entries();

		while (en.hasMoreElements())
		{
			ZipEntry ze = (ZipEntry) en.nextElement();
			String name = ze.getName();
			extractEntry(zipFile, name, destDir);
		}
	}

	private static File extractEntry(ZipFile zipFile, String userPath, File destDir) throws IOException
	{
		ZipEntry entry = zipFile.getEntry(userPath);
		if (entry == null) return null;

		// Entry names may contain ".." or absolute segments. Canonical paths are compared before
		// anything is written, so no entry can be extracted outside destDir.
		if (!isWithinDirectory(destDir, new File(destDir, userPath)))
		{
			throw new IOException("Zip entry is outside of the target directory: " + userPath);
		}

		InputStream in = zipFile.getInputStream(entry);

		File f = createOutputFile(destDir, userPath);
		// Directory entries end in "/" and come back from createOutputFile as the created
		// directory, so there is nothing to copy.
		if (f.isDirectory()) return f;

		return inputStreamToFile(in, f);
	}

	private static boolean isWithinDirectory(File dir, File target) throws IOException
	{
		String base = dir.getCanonicalPath();
		String path = target.getCanonicalPath();
		// A separator is appended to the base so that /tmp/out2 does not count as lying inside
		// /tmp/out. The equals check lets the directory itself through.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}

	public static File inputStreamToFile(InputStream in, File file) throws IOException
	{
		FileOutputStream out = new FileOutputStream(file);

		byte[] bytes = new byte[8192];

		int c;
		while ((c = in.read(bytes)) != -1)
			out.write(bytes, 0, c);

		out.flush();
		out.close();
		in.close();

		return file;
	}

	public static File extractToTempFile(ConfigurationResource resource) throws IOException
	{
		File file = Locations.getTempFile(resource.getFileName(), false);
		return extractToFile(resource, file);
	}

	public static File extractToFile(ConfigurationResource resource, File file) throws IOException
	{
		BundleFile bundleFile = resource.getBundleFile();

		FileOutputStream outputStream = new FileOutputStream(file);
		outputStream.write(bundleFile.getBytes());
		outputStream.close();

		return file;
	}

	private static File createOutputFile(File destDir, String zipEntry)
	{
		int sep = zipEntry.indexOf(ZIP_SEP);
		if (sep == -1)
		{
			return new File(destDir, zipEntry);
		}

		// Every parent directory in the entry path is created before the file, because zip entries
		// do not have to list their directories first.
		String path = zipEntry.substring(0, zipEntry.lastIndexOf(ZIP_SEP)).replace(ZIP_SEP, File.separator);
		File dir = new File(destDir, path);
		dir.mkdirs();

		String name = zipEntry.substring(zipEntry.lastIndexOf(ZIP_SEP) + 1, zipEntry.length());
		// A trailing separator marks a directory entry, for example "a/b/", whose name part is
		// empty.
		if (name.length() == 0)
		{
			return dir;
		}
		return new File(dir, name);
	}

	// -- utitlites

	/**
	 * Describes the resource and its properties as text
	 *
	 * @param resource
	 */
	public static String resourceToString(Resource resource)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("URI:").append(resource.getURI());
		sb.append("\nNamespace:").append(resource.getNameSpace());
		sb.append("\nLocalname:").append(resource.getLocalName());

		StmtIterator iter = resource.listProperties();

		while (iter.hasNext())
		{
			sb.append("\nNext Property:");
			RDFNode node = iter.nextStatement().getObject();

			if (node.isAnon())
			{
				sb.append("\n\tNode is anonymous");
			}
			if (node.isLiteral())
			{

				Literal lit = node.asLiteral();
				sb.append("\n\tLiteral Value:").append(lit.getValue());
			}
			if (node.isResource())
			{
				sb.append("\n\tNode:").append(node);

				Resource inner = node.asResource();

				sb.append("\n\tResource Value:").append(inner.getURI());

			}
		}

		return sb.toString();
	}

	/**
	 * Bundles the given data into the ZIP format and writes it as zipName
	 * into destDir, creating destDir if needed.
	 *
	 * @param data the files to bundle
	 * @param destDir output folder for the zip
	 * @return bundled file
	 */
	public static File bundle(String zipName, File[] data, File destDir, boolean recursive) throws IOException
	{

		if (!destDir.exists()) destDir.mkdirs();
		File zip = new File(destDir, zipName);

		ZipOutputStream jos = new ZipOutputStream(new FileOutputStream(zip));
		List<String> entries = new ArrayList<String>();

		for (File file : data)
		{
			if (recursive)
				writeEntry(file, jos, file.getParentFile(), entries, true);
			else
				writeEntry(file, jos, file.getParentFile(), entries, false);
		}

		jos.flush();
		jos.close();

		return zip;
	}

	/**
	 * Writes the File f to the given ZipOutputStream, with an entry path
	 * relative to build
	 *
	 * @param f
	 * @param zos
	 * @param build
	 * @param entries paths already written
	 * @param recursive
	 */
	private static void writeEntry(File f, ZipOutputStream zos, File build, List<String> entries, boolean recursive)
			throws IOException
	{
		if (f == null) return;

		if (shouldBeIgnored(f.getName())) return;

		String path = createPath(build, f);

		if (path == null) return;
		// Paths already written are skipped, so overlapping inputs such as a folder and a file
		// inside it produce only one entry.
		if (entries.contains(path)) return;
		else entries.add(path);

		if (f.isDirectory())
		{
			// Directory entries need their trailing "/" to be read back as directories; createPath
			// adds it.
			zos.putNextEntry(new ZipEntry(path));
			zos.closeEntry();

			if (recursive)
			{
				File[] childers = f.listFiles();
				for (File childer : childers)
				{
					writeEntry(childer, zos, build, entries, true);
				}
			}
		}
		else
		{
			FileInputStream in = new FileInputStream(f);
			byte[] bytes = new byte[(int) f.length()];
			try
			{
				in.read(bytes);
			}
			finally
			{
				in.close();
			}
			zos.putNextEntry(new ZipEntry(path));
			zos.write(bytes, 0, bytes.length);
			zos.closeEntry();
		}
	}

	private static boolean shouldBeIgnored(String name)
	{
		for (String ignore : ignores)
		{
			if (name.equals(ignore)) return true;
		}
		return false;
	}

	private static String createPath(File build, File file) throws IOException
	{
		String root = build.getCanonicalPath();
		String entry = file.getCanonicalPath();

		// The entry name is the file's canonical path with the build root prefix removed. For
		// example, /a/b/c.txt under root /a gives "b/c.txt" after the leading separator is
		// stripped.
		String zip = entry.substring(root.length(), entry.length()).replace(File.separator, ZIP_SEP);

		if (file.isDirectory() && !zip.endsWith(ZIP_SEP))
		{
			zip += ZIP_SEP;
		}

		// Remove leading "/".
		if (zip.startsWith(ZIP_SEP))
		{
			zip = zip.substring(1, zip.length());
		}
		return zip;
	}

	/**
	 * Use to implement appropriate representation of size
	 *
	 * @param bytes
	 * @param si
	 */
	public static String humanReadableByteCount(long bytes, boolean si)
	{
		int unit = si ? 1000 : 1024;
		if (bytes < unit) return bytes + " B";
		// exp picks the unit power. For 1,500,000 bytes in SI, log base 1000 is about 2.06, so exp
		// is 2, the prefix is 'M' and the output is "1.5 MB". With binary units, 'i' is appended,
		// as in "KiB".
		int exp = (int) (Math.log(bytes) / Math.log(unit));
		String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
		return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
	}

	/**
	 * Returns a textarea styled to look like a label - no border and blank
	 * background
	 *
	 * @param textArea
	 */
	public static JTextArea makeLabelStyle(JTextArea textArea)
	{
		if (textArea == null) return null;
		/** Details are un-editable */
		textArea.setEditable(false);

		/** Cursor is standard cursor */
		textArea.setCursor(null);

		/** style is label-like */
		textArea.setOpaque(false);

		/** can still receive focus */
		textArea.setFocusable(true);

		return textArea;
	}

	public static Domain addDomain(Concepts concepts, String value)
	{
		Domain domain = null;
		// The concept URI prefix is removed and the rest is URL-decoded, so "a%20b/c" becomes the
		// path a b then c.
		value = value.replace(Domain.CONCEPT_URI, "");

		try {
			value = URLDecoder.decode(value, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		String[] domains = value.split("/");
		Domain root = concepts.getDomain();
		StringBuilder uri = new StringBuilder();
		// walk the path, reusing existing domains and creating missing ones
		for(int i = 0; i < domains.length; i++)
		{
			if(i > 0)  uri.append("/");
			uri.append(domains[i]);

			// At each level the accumulated path is looked up under the current node, so existing
			// domains are reused and only missing ones are created. The top-level domain gets no
			// parent.
			if (root.returnDomain(Domain.CONCEPT_URI + uri) != null)
			{
				domain = root.returnDomain(Domain.CONCEPT_URI + uri);
			}
			else {
				domain = new Domain(domains[i]);
				root.getSubDomains().add(domain);
				if(i > 0) domain.setParent(root);
			}
			 root = domain;
		}
		// Returns the deepest domain on the path. An empty value still yields one split element,
		// so a domain with an empty name is looked up or created.
		return domain;
	}

}
