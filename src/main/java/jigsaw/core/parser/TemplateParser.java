package jigsaw.core.parser;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Map;

import jigsaw.core.Activity;
import jigsaw.databinding.types.Argument;
import jigsaw.databinding.types.Mapper;
import jigsaw.process.ApplicationContainer;

/**
 * Template parser used by DAG Dataflow to resolve names within the DAG operations.
 */
public class TemplateParser {

	private Activity activity;
	private ApplicationContainer applicationContainer;

	/**
	 * Initialize a TemplateParser using an Activity and an ApplicationContainer.
	 * 
	 * @param activity
	 *            An instance of the Activity associated with the container
	 * @param applicationContainer
	 *            An implementation container specifies an argument or set of arguments to pass to the application that performs a particular data processing operation
	 */
	public TemplateParser(Activity activity, ApplicationContainer applicationContainer) {
		this.activity = activity;
		this.applicationContainer = applicationContainer;
	}

	/**
	 * An implementation container specifies an argument or set of arguments to pass to the application that performs a particular data processing operation
	 * 
	 * @return An implementation container instance
	 */
	public ApplicationContainer getApplicationContainer() {
		return applicationContainer;
	}

	/**
	 * Tells the current application container that specifies an argument or set of arguments to pass to the application that performs a particular data processing operation
	 * 
	 * @param applicationContainer
	 *            An implementation container specifies an argument or set of arguments to pass to the application that performs a particular data processing operation
	 */
	public void setApplicationContainer(ApplicationContainer applicationContainer) {
		this.applicationContainer = applicationContainer;
	}

	/**
	 * Resolves the templated parts of the path of the given URI
	 * 
	 * @param upload
	 *            A URI that points a filepath that in most of the cases is a DAG Operation with templated output parameters as arguments
	 * @return A new URI with resolved value
	 * @throws URISyntaxException
	 *            Signifies issues with the formulation of the URI
	 */
	public URI parse(URI upload) throws URISyntaxException {
		Map<Argument, Object> sinks = applicationContainer.getSinks();
		String[] parameters = applicationContainer.getParameters().toArray(new String[0]);
		Argument argument = null;
		for (Argument arg : sinks.keySet()) {

			// Regular expression sinks are skipped because their value is a pattern, not a URI to
			// compare.
			if (arg.getMapper() == Mapper.REGEXP) {
				continue;
			} else {
				Object obj = sinks.get(arg);
				if (!(obj instanceof String)) {
					continue;
				}
				URI uri = new URI((String) obj);
				if (uri.equals(upload)) {
					argument = arg;
					break;
				}
			}
		}
		String p = upload.getPath();
		// Paths without a directory or name placeholder are returned unchanged and nothing is
		// updated.
		if (!(p.contains("___d___") || p.contains("___n___"))) {
			return upload;
		}
		StringBuilder np = new StringBuilder();
		// keeping the scheme
		np.append(upload.getScheme());
		np.append("://");
		// keeping the host
		np.append(upload.getHost());
		// getPort gives -1 when no port is set, so the port is written only when present.
		if (upload.getPort() != -1) {
			np.append(":");
			// keeping the port
			np.append(upload.getPort());
		}

		/*
		 * now the path
		 */
		char[] pa = p.toCharArray();
		int ul = 0;
		for (int i = 0; i < pa.length; i++) {
			if (pa[i] == '_') {
				// Three underscores then 'd' or 'n' open a placeholder; i stops on the last
				// underscore so the next turn sees the letter.
				if (i + 3 < pa.length && pa[i + 1] == '_' && pa[i + 2] == '_' && (pa[i + 3] == 'd' || pa[i + 3] == 'n')) {
					ul = 3;
					i += 2;
					continue;
				} else {
					np.append(pa[i]);
					continue;
				}
			}
			if (ul == 3) {
				// reading the argument name
				String s = "";
				// The argument name starts after the letter and the three underscores that follow
				// it, and runs up to the closing three underscores.
				int j = i + 4;
				// A placeholder without a closing triple underscore runs past the array end.
				while (!(pa[j] == '_' && pa[j + 1] == '_' && pa[j + 2] == '_')) {
					s += (pa[j] + "");
					j++;
				}

				s = activity.getRawInputArguments().get(s).toString();
				if (s.contains("lfn:/")) {
					s = new URI(s).getPath();
				}
				if (pa[i] == 'd') {
					File src = new File(s);
					String dir = src.getParent();
					// The parent directory is appended without a leading slash, since the path
					// written so far is expected to end in one.
					if (dir != null) {
						np.append(dir.startsWith("/") ? dir.substring(1, dir.length()) : dir);
					}

				} else if (pa[i] == 'n') {
					File src = new File(s);
					np.append(src.getName());
				}
				// Continues after the closing underscores; the loop increment passes the last one.
				i = j + 2;
				ul = 0;
				continue;
			}
			np.append(pa[i]);
		}

		URI newURI = new URI(np.toString());
		// The old file name in the parameters is swapped for the resolved one, keeping its
		// position.
		int idx = applicationContainer.getParameters().indexOf(new File(p).getName());
		if (idx != -1) {
			parameters[idx] = new File(newURI.getPath()).getName();
		}
		applicationContainer.getParameters().clear();
		applicationContainer.getParameters().addAll(Arrays.asList(parameters));
		// The matched sink is updated to the resolved URI; without a match nothing is put.
		if (argument != null) {
			sinks.put(argument, np.toString());
		}

		return newURI;
	}

}
