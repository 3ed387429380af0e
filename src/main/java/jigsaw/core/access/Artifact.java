package jigsaw.core.access;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import jigsaw.exception.JigsawException;
import jigsaw.information.JigsawInformant;
import jigsaw.process.ImplementationContainer;
import jigsaw.util.pack.Packager;
import jigsaw.util.pack.PackagerException;
import jigsaw.util.pack.ZipPackager;

import org.apache.commons.io.FilenameUtils;

/**
 * Utility class used to provide access to remote files 
 *
 */
public class Artifact {

    /**
     * Allows the retrieval of remote or local files through different methods
     *
     * @param path
     *            Physical location on the file system to another file or directory
     * @param basename
     *            The name of the current operation
     * @param isWebService
     *            Determine if the current operation is deployed as a WebService
     * @return A URI that point to some local resource
     *
     * @throws JigsawException
     *            Signifies any side effect done by an application when accessing a local resource
     */
	public static URI setUpBinaries(URI path, String basename, ImplementationContainer container, boolean isWebService) throws JigsawException {

		// the final location of the unpacked binaries, it is the basename of the current operation
		File destination;
		
		// physical location on the file system, it may point to a local directory or it may mask a "port" to a remote file
		File base = new File(path);
		File _path;
		
		try {
			// For a web service the deployment root is the part of the canonical path before
			// "WEB-INF"; getCanonicalPath may throw IOException, hence the wrap.
			_path = !isWebService ? base : new File(base.getCanonicalPath().substring(0, base.getCanonicalPath().lastIndexOf("WEB-INF")));
		} catch (IOException ex) {
			throw new JigsawException("The deployment path of the WS cannot be determined", ex);
		}
		
		destination = new File(_path, JigsawInformant.getUnpackedArtifactsDirectoryName());
		destination = new File(destination, basename);

		// An existing destination is taken as already unpacked, so nothing is unpacked again and
		// the attachment list is left unchanged.
		if (!destination.exists()) {
			int index = 0;
			String attachment;
			File artifact, _attachment;
			String artifactExtension;
			boolean destinationIsCreated;

			// Each attachment is re-pointed to a file with the same name directly under the
			// deployment root; set() replaces in place, so the list size never changes during the
			// loop.
			for (URI uri : container.getAttachments()) {
				attachment = FilenameUtils.getName(uri.getPath());
				_attachment = new File(_path, attachment);
				container.getAttachments().set(index, _attachment.toURI());

				index++;
			}

			destinationIsCreated = false;

			try {
				// mkdirs returns false when nothing was created, and then no archive is unpacked.
				destinationIsCreated = destination.mkdirs();
			} catch (SecurityException ex) {
				throw new JigsawException("Directory containing binaries cannot be created", ex);
			}

			if (destinationIsCreated) {
				for (URI uri : container.getAttachments()) {
					artifact = new File(uri);
					artifactExtension = FilenameUtils.getExtension(artifact.getName());

					// Only attachments with a "zip" extension, in any case, are unpacked; others
					// are left where they are.
					if (artifactExtension.equalsIgnoreCase("zip")) {
						Packager packager = new ZipPackager(artifact);

						try {
							packager.unpack(destination);
						} catch (IOException ex) {
							throw new JigsawException(ex.getMessage(), ex);
						} catch (PackagerException ex) {
							throw new JigsawException(ex.getMessage(), ex);
						}
					}
				}
			}
		}

		// The destination URI is returned even when creation failed or nothing was unpacked.
		return destination.toURI();
	}

}
