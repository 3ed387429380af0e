/*
 * Loads and saves the server settings kept as XML in a file under the user's home directory, and
 * shares one instance through getPreferences. The constructors first set defaults with init. They
 * then run a SAX reader with this object as the content handler, so startElement overwrites fields
 * as each tag arrives. After a successful parse, resetPlugins adds an HTML renderer descriptor
 * when HTML output is on. save takes every setting, stores it in the fields and rewrites the whole
 * file. Values read while parsing that are missing or out of range fall back to defaults after a
 * Swing warning dialog.
 */
package fr.callalin.i3s.moteur2.preferences;

import fr.callalin.i3s.moteur2.plugins.MoteurPlugins;
import fr.callalin.i3s.moteur2.plugins.PluginDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class ServerPreferences extends DefaultHandler {

	/**
	 * Shared instance. init assigns it, so it refers to whichever object last ran init, including
	 * one built directly through a protected constructor.
	 */
	private static ServerPreferences preferences;

	public final static String configFileName = "moteur2server.conf";

	private File configFile = null;


	private File logFile = null;
	private int logLevel = -1;

	private boolean produceHtml;
	private String htmlRoot;

	/**
	 * Read only from the jobsOverview attribute of the html tag. init gives it no default and save
	 * writes no such attribute, so it stays null unless the file supplies it.
	 */
	private String jobsOverview;

	private String gaswVersion;

	private String vletAgentHost;
	private int vletAgentPort;
	private String lfcHost;
	private int lfcPort;


	private int maxWSThreads = -1;

	private boolean initialized = false;

	/**
	 * Becomes true at the first configuration tag, so a second one makes startElement throw and
	 * abort the parse.
	 */
	private boolean parsing;

	/**
	 * Set when a plugins tag opens. No endElement override clears it, so it stays true for the
	 * rest of the parse.
	 */
	private boolean inplugins = false;

	/**
	 * Null until a plugin tag is read or resetPlugins adds the HTML descriptor; getListenerPlugins
	 * then returns null.
	 */
	private ArrayList<PluginDescriptor> plugins = null;

	/**
	 * Besides setting defaults, makes this object the shared instance. It also points configFile
	 * at the .moteur2 folder in the user's home, whose parent the first constructor creates if
	 * absent.
	 */
	private void init() {
		preferences = this;

		File dir = new File(System.getProperty("user.home") + "/.moteur2");
		configFile = new File(dir, configFileName);

		logFile = new File(dir, "moteur2server.log");
		logLevel = 1;

		produceHtml = false;
		htmlRoot = null;

		maxWSThreads = 2;

		initialized = true;

		gaswVersion = "extension";

		vletAgentHost = "localhost";
		vletAgentPort = 9006;

		lfcHost = "lfc-biomed.in2p3.fr";
		lfcPort = 5010;

	}

	/**
	 * Fields are reset to defaults before parsing, so anything the file leaves out keeps its
	 * init() value. If parsing throws, the file is left as it is, and the values read before the
	 * failure are kept.
	 */
	protected ServerPreferences() {
		init();

		File dir = configFile.getParentFile();
		// mkdir creates only the .moteur2 folder itself, and its result is ignored. If it fails,
		// save later hits FileNotFoundException, which it swallows.
		if (!dir.exists())
			dir.mkdir();

		// Stays true only when no file exists. Parse or read failures clear it, so an unreadable
		// file is never replaced with defaults.
		boolean toSave = true;

		if (configFile.exists()) {
			try {
				parsing = false;
				XMLReader reader = XMLReaderFactory.createXMLReader();
				// With external entities turned off, the parser does not fetch files or URLs named
				// by entity declarations inside the config.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setContentHandler(this);
				// FileReader decodes the file with the platform default charset.
				reader.parse(new InputSource(new FileReader(configFile)));
				toSave = false;

				// parsing terminated sucessfully
				resetPlugins();

			} catch (SAXException e) {
				toSave = false;
			} catch (IOException e) {
				toSave = false;
			}

		}

		if (toSave) {
			System.out.println("server configuration file not found; creating default file \""
							+ configFile.getAbsolutePath() + "\"");
			// Writes the defaults with a null plugin list. save then calls resetPlugins, which
			// adds nothing because produceHtml starts false.
			save(configFile, produceHtml, htmlRoot, logFile, logLevel, maxWSThreads, null, gaswVersion, vletAgentHost,
					vletAgentPort, lfcHost, lfcPort);
		}
	}

	/**
	 * Unlike the no-argument constructor, parse and I/O errors propagate to the caller. It also
	 * neither creates the folder nor writes a default file.
	 */
	protected ServerPreferences(File config) throws SAXException, IOException {
		init();
		configFile = config;
		parsing = false;
		XMLReader reader = XMLReaderFactory.createXMLReader();
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		reader.setContentHandler(this);
		reader.parse(new InputSource(new FileReader(configFile)));
		// parsing terminated sucessfully
		resetPlugins();
	}

	/**
	 * Clears the server listener factories held by MoteurPlugins, then appends the HTML renderer
	 * listener if produceHtml is set. save stores the caller's list as is, so this append also
	 * lands in that list. save skips this descriptor by name, so it is rebuilt from the produce
	 * flag on every load.
	 */
	protected void resetPlugins() {
		MoteurPlugins.removeServerListenerFactories();

		if (produceHtml) {
			try {
				URI uri = new URI("classpath://fr.callalin.i3s.moteur2.plugins.HtmlRendererPluginFactory");
				PluginDescriptor descriptor = new PluginDescriptor(PluginDescriptor.Type.WORKFLOW_LISTENER,
						"html-renderer-plugin", uri);
				if (plugins == null)
					plugins = new ArrayList<PluginDescriptor>();
				plugins.add(descriptor);
			} catch (URISyntaxException e) {
				System.err.println(e);
			}
		}

	}

	/**
	 * Builds the shared instance from the default file on the first call; later calls return that
	 * same object.
	 */
	public static ServerPreferences getPreferences() {
		if (preferences == null)
			preferences = new ServerPreferences();
		return preferences;
	}

	/**
	 * config matters only on the first call; afterwards the existing instance is returned whatever
	 * file is passed. A missing config file falls back to the default location.
	 */
	public static ServerPreferences getPreferences(File config) throws SAXException, IOException {
		if (preferences == null) {
			if (config.exists())
				preferences = new ServerPreferences(config);
			else
				preferences = new ServerPreferences();
		}
		return preferences;
	}

	/**
	 * Every field is assigned before writing, so the object changes even when the file cannot be
	 * opened, since FileNotFoundException is ignored. maxWSThreads is stored as given, without the
	 * clamp that setMaxWSThreads applies.
	 */
	public void save(
			File config,
			boolean produceHtml, String htmlRoot,
			File logFile, int logLevel,
			int maxWSThreads,
			ArrayList<PluginDescriptor> plugins,
			String gaswVersion,
			String vletAgentHost, int vletAgentPort,
			String lfcHost, int lfcPort) {
		configFile = config;
		this.produceHtml = produceHtml;
		this.htmlRoot = htmlRoot;
		this.logFile = logFile;
		this.logLevel = logLevel;
		this.plugins = plugins;
		this.gaswVersion = gaswVersion;

		this.vletAgentHost = vletAgentHost;
		this.vletAgentPort = vletAgentPort;

		this.lfcHost = lfcHost;
		this.lfcPort = lfcPort;

		this.maxWSThreads = maxWSThreads;

		resetPlugins();

		try {
			PrintWriter writer = new PrintWriter(config);
			writer.write("<configuration>\n");
			// Fixed numbers; startElement ignores the version tag when reading.
			writer.write("  <version major=\"0\" minor=\"9\" fix=\"14\" />\n");
			// A null htmlRoot is written as an empty attribute, which reads back as an empty
			// string rather than null.
			writer.write("  <html produce=\"" + produceHtml + "\" " + "htmlRoot=\""
					+ (htmlRoot == null ? "" : escapeXml(htmlRoot)) + "\" " + "/>\n");
			writer.write("  <log ");
			// When logFile is null the attribute is left out, and startElement then reads logFile
			// back as null.
			if (logFile != null)
				writer.write("file=\"" + escapeXml(logFile.getAbsolutePath()) + "\" ");
			writer.write("level=\"" + logLevel + "\" " + "/>\n");
			writer.write("  <webservices nmaxthreads=\"" + maxWSThreads + "\" />\n");
			if ((plugins != null) && (plugins.size() > 0)) {
				writer.write("  <plugins>\n");
				for (PluginDescriptor plugin : plugins)
					if (!plugin.getName().equals("html-renderer-plugin")) {
						writePlugin(writer, plugin);
					}
				writer.write("  </plugins>\n");
			}
			// escapeXml goes through String.valueOf, so a null value is written as the text null.
			writer.write("  <gasw version=\"" + escapeXml(gaswVersion) + "\" />\n");
			writer.write("  <vletagent host=\"" + escapeXml(vletAgentHost) + "\" port=\"" + vletAgentPort + "\" />\n");
			writer.write("  <lfc host=\"" + escapeXml(lfcHost) + "\" port=\"" + lfcPort + "\" />\n");
			writer.write("</configuration>\n");
			writer.close();
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * Maps the descriptor type to the attribute value that startElement accepts. A type matched by
	 * neither case leaves type null, which is written as null.
	 */
	private void writePlugin(PrintWriter writer, PluginDescriptor plugin) {

		String type = null;
		switch (plugin.getType()) {
		case REPOSITORY:
			type = "repository";
			break;
		case WORKFLOW_LISTENER:
			type = "listener";
			break;
		}

		writer.write("    <plugin type=\"" + type + "\" location=\"" + escapeXml(plugin.getURI()) + "\" name=\""
				+ escapeXml(plugin.getName()) + "\" ");
		for (Map.Entry<String, String> entry : plugin.getParameters().entrySet()) {
			// Only parameter values are escaped; keys go out exactly as stored.
			writer.write(entry.getKey() + "=\"" + escapeXml(entry.getValue()) + "\" ");
		}
		writer.write("/>\n");
	}

	/**
	 * The ampersand is replaced first so the entities added afterwards are not escaped again. For
	 * example, a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escapeXml(Object value) {
		String s = String.valueOf(value);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}

	public File getLogFile() {
		return logFile;
	}

	public void setLogFile(File logFile) {
		this.logFile = logFile;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	public boolean isProduceHtml() {
		return produceHtml;
	}

	public void setProduceHtml(boolean produceHtml) {
		this.produceHtml = produceHtml;
	}

	public String getHtmlRoot() {
		return htmlRoot;
	}

	public void setHtmlRoot(String htmlRoot) {
		this.htmlRoot = htmlRoot;
	}

	public File getConfigFile() {
		return configFile;
	}

	public void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

	public static String getVersion() {
		return ClientPreferences.getVersion();
	}

	public ArrayList<PluginDescriptor> getPlugins() {
		return plugins;
	}

	/**
	 * Returns null, not an empty list, both when plugins is null and when no entry is a workflow
	 * listener.
	 */
	public ArrayList<PluginDescriptor> getListenerPlugins() {
		ArrayList<PluginDescriptor> result = null;
		if (plugins == null)
			return null;
		for (PluginDescriptor plugin : plugins) {
			if (plugin.getType() == PluginDescriptor.Type.WORKFLOW_LISTENER) {
				if (result == null)
					result = new ArrayList<PluginDescriptor>();
				result.add(plugin);
			}
		}
		return result;
	}

	public String getGaswVersion() {
		return gaswVersion;
	}

	public String getVletAgentHost() {
		return vletAgentHost;
	}

	public int getVletAgentPort() {
		return vletAgentPort;
	}

	public String getLfcHost() {
		return lfcHost;
	}

	public int getLfcPort() {
		return lfcPort;
	}

	public int getMaxWSThreads() {
		return maxWSThreads;
	}
	
	public void setMaxWSThreads(int nmax) {
		// Clamps into 1..5000. For example, 0 becomes 1, 9000 becomes 5000, and 40 stays 40.
		maxWSThreads = (nmax < 1) ? 1 : (nmax > 5000) ? 5000 : nmax;
	}

	public String getJobsOverview() {
		return jobsOverview;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (localName.equals("configuration")) {
			if (parsing)
				throw new SAXException("Nested <configuration> tags.");
			parsing = true;
		} else if (localName.equals("version")) {
			// the version tag is ignored
		} else if (localName.equals("html")) {
			String prod = attributes.getValue("produce");
			// Only the exact text true enables output; TRUE or a missing attribute gives false.
			produceHtml = (prod != null) && prod.equals("true");
			htmlRoot = attributes.getValue("htmlRoot");
			jobsOverview = attributes.getValue("jobsOverview");

		} else if (localName.equals("log")) {
			// The file attribute replaces logFile even when absent, so the init default is lost
			// whenever a log tag is present.
			String value = attributes.getValue("file");
			if (value != null)
				logFile = new File(value);
			else
				logFile = null;
			// A missing level falls back to 0, not to the 1 set by init.
			logLevel = readInt(attributes.getValue("level"), "log level", 0, 65535, 0);
		} else if (localName.equals("gasw")) {
			// A missing attribute sets null here, overriding the init default; the same holds for
			// both host attributes below.
			gaswVersion = attributes.getValue("version");
		} else if (localName.equals("vletagent")) {
			vletAgentHost = attributes.getValue("host");
			// The fallback is the current value, which is 9006 from init unless an earlier
			// vletagent tag changed it.
			vletAgentPort = readInt(attributes.getValue("port"), " vlet port", 1, 65535, vletAgentPort);
		} else if (localName.equals("lfc")) {
			lfcHost = attributes.getValue("host");
			lfcPort = readInt(attributes.getValue("port"), " lfc port", 1, 65535, lfcPort);
		} else if (localName.equals("webservices")) {
			maxWSThreads = readInt(attributes.getValue("nmaxthreads"),
					"maximum number of web service invocation threads", 1, 5000, 2);
		} else if (localName.equals("plugins")) {
			inplugins = true;
		} else if (localName.equals("plugin")) {
			if (inplugins) {
				String type = attributes.getValue("type");
				String location = attributes.getValue("location");
				String name = attributes.getValue("name");

				// Each missing required attribute shows a warning and skips only this plugin;
				// parsing continues with the next tag.
				if (type == null) {
					String msg = "";
					if (location != null)
						msg = " for location:\n" + location;
					JOptionPane.showMessageDialog(null, "No attribute \"type\" found in <plugin> tag" + msg,
							"No attribute \"name\"", JOptionPane.WARNING_MESSAGE);
					return;
				}

				if (location == null) {
					JOptionPane.showMessageDialog(null, "No attribute \"location\" found in repository <plugin type=\""
							+ type + "\" > tag", "No attribute \"location\"", JOptionPane.WARNING_MESSAGE);
					return;
				}

				if (name == null) {
					JOptionPane.showMessageDialog(null, "No attribute \"name\" found in listener <plugin type=\"" + type
							+ "\" > tag", "No attribute \"location\"", JOptionPane.WARNING_MESSAGE);
					return;
				}

				URI pluginUri = null;
				try {
					pluginUri = new URI(location);
				} catch (URISyntaxException e) {
					JOptionPane.showMessageDialog(null, "Invalid URI location in " + type + " plugin \"" + name
							+ "\":\n" + location, "Invalid URI location", JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Every other attribute becomes a parameter keyed by its qualified name, which
				// writePlugin writes back as an attribute.
				HashMap<String, String> params = new HashMap<String, String>();
				for (int i = 0; i < attributes.getLength(); ++i) {
					String key = attributes.getQName(i);
					if (key.equals("type") || key.equals("location") || key.equals("name"))
						continue;
					params.put(key, attributes.getValue(i));
				}

				if (plugins == null)
					plugins = new ArrayList<PluginDescriptor>();

				if (type.equals("repository")) {
					plugins.add(new PluginDescriptor(PluginDescriptor.Type.REPOSITORY, name, pluginUri, params));
				} else if (type.equals("listener")) {
					plugins.add(new PluginDescriptor(PluginDescriptor.Type.WORKFLOW_LISTENER, name, pluginUri, params));
				} else {
					// The list may already have been created above, so an unknown type can leave
					// plugins empty rather than null.
					JOptionPane.showMessageDialog(null, "Unknown plugin type: " + type, "Unknown plugin",
							JOptionPane.WARNING_MESSAGE);
				}

			} else {
				JOptionPane.showMessageDialog(null, "Tag <plugin> found outside the <plugins> section",
						"No plugins section", JOptionPane.WARNING_MESSAGE);
			}
		}

	}

	/**
	 * Returns defValue after a warning dialog when the text is null, empty, not an integer, or
	 * outside min..max. For example, a port of 70000 with max 65535 shows the invalid dialog and
	 * yields the default.
	 */
	private int readInt(String value, String name, int min, int max, int defValue) {
		int i = 0;
		if ((value == null) || (value.length() == 0)) {
			JOptionPane.showMessageDialog(null, "No " + name + " found, using default value " + defValue + ".", "No "
					+ name, JOptionPane.WARNING_MESSAGE);
			return defValue;
		}
		try {
			i = Integer.parseInt(value);
			// Throwing here sends range failures to the same dialog used for unparsable text.
			if ((i < min) || (i > max))
				throw new NumberFormatException();
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(null, "Invalid " + name + " " + value + " found, using default value "
					+ defValue + ".", "Invalid " + name, JOptionPane.WARNING_MESSAGE);
			return defValue;
		}
		return i;
	}

}
