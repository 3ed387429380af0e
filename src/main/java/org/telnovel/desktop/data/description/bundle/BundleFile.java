package org.telnovel.desktop.data.description.bundle;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.vocab.FOAF;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;

/**
 * A file held in a bundle: its path inside the zip, its kind and its content. A folder has no
 * content of its own; its files are its bundle files.
 */
public class BundleFile {

	/**
	 * Each kind is written as the rdf:type of the file in the resource map.
	 */
	public enum FileType {
		/**
		 * The property is used as the rdf:type object for files of that kind.
		 */
		DEFINITION_FILE(TELNOVEL.definition), IMAGE_FILE(FOAF.img), INPUT_FILE(TELNOVEL.inputfile), BUNDLE_FILE(
		        TELNOVEL.bundlefile);

		private Property property;

		FileType(Property property) {
			this.property = property;
		}

		public Property getProperty() {
			return property;
		}
	}

	private String filename;

	/**
	 * Stays BUNDLE_FILE until setType or readType changes it.
	 */
	private FileType type = FileType.BUNDLE_FILE;

	private ByteArrayOutputStream content;

	/**
	 * BundleFile does not override equals, so this set keeps files by identity. Two files with the
	 * same name both stay.
	 */
	private Set<BundleFile> bundleFiles = new HashSet<BundleFile>();

	/**
	 * The file's path in the bundle is prefix + its name, for example "inputs/" + "a.txt". A
	 * folder's content is left empty; a file that can't be read is an error.
	 */
	public BundleFile(File file, String prefix) throws TELNOVELDesktopIOException {
		// A null prefix or null file counts as empty. With no file, the name is the prefix alone.
		this.filename = (prefix == null ? "" : prefix) + (file == null ? "" : file.getName());
		// A folder's content stays null.
		if (file != null && !file.isDirectory()) {
			try (InputStream in = new FileInputStream(file)) {
				content = read(in);
			} catch (IOException e) {
				throw new TELNOVELDesktopIOException(e, "Could not read file", file.getPath());
			}
		}
	}

	/**
	 * Reads the whole stream, then closes it.
	 */
	public BundleFile(InputStream in, String name) throws TELNOVELDesktopIOException {
		this.filename = name;
		try {
			content = read(in);
			// The stream is closed here once fully read, so a caller must not use it again.
			in.close();
		} catch (IOException e) {
			throw new TELNOVELDesktopIOException(e, "Could not read file", name);
		}
	}

	private static ByteArrayOutputStream read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The whole content is held in memory.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out;
	}

	public FileType getType() {
		return type;
	}

	public void setType(FileType type) {
		this.type = type;
	}

	public String getFilename() {
		return filename;
	}

	/**
	 * The content; empty for a folder.
	 */
	public ByteArrayOutputStream getByteArrayOutputStream() {
		// For a folder a new empty stream is returned on each call, so anything written to it is
		// not kept.
		return content != null ? content : new ByteArrayOutputStream();
	}

	/**
	 * The content, or null when the file has none (a folder).
	 */
	public OutputStream getOutputStream() {
		return content;
	}

	public byte[] getBytes() {
		return getByteArrayOutputStream().toByteArray();
	}

	public Set<BundleFile> getBundleFiles() {
		return bundleFiles;
	}

	/**
	 * The file as an aggregated resource of a resource map, typed by its kind.
	 */
	public Resource toResource(Model model, String base) {
		Resource resource = toReference(model, base);
		resource.addProperty(RDF.type, type.getProperty());
		return resource;
	}

	/**
	 * The file's URI: base + its path, each path segment URL-encoded.
	 */
	public Resource toReference(Model model, String base) {
		// For example, "inputs/my file.txt" gives base + "inputs/my+file.txt". filenameOf decodes
		// the "+" back into a space.
		return model.createResource(base + encode(filename));
	}

	/**
	 * The path a file reference names: its URI without the base (when it starts with it),
	 * URL-decoded. The reverse of toReference.
	 */
	public static String filenameOf(Resource resource, String base) {
		String name = resource.getURI();
		// A URI outside the base is decoded whole.
		if (base != null && name.startsWith(base)) {
			name = name.substring(base.length());
		}
		try {
			return URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}

	/**
	 * Takes the kind the resource's rdf:type names, as toResource writes it.
	 */
	public void readType(Resource resource) {
		// If several kinds are present, the last one in enum order wins. If none is present, the
		// current kind stays.
		for (FileType t : FileType.values()) {
			if (resource.hasProperty(RDF.type, t.getProperty())) {
				setType(t);
			}
		}
	}

	private static String encode(String path) {
		StringBuilder sb = new StringBuilder();
		// A limit of -1 keeps trailing empty segments, so "dir/" is still "dir/" after encoding.
		String[] segments = path.split("/", -1);
		for (int i = 0; i < segments.length; i++) {
			if (i > 0) sb.append("/");
			try {
				sb.append(URLEncoder.encode(segments[i], "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(segments[i]);
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return filename;
	}
}
