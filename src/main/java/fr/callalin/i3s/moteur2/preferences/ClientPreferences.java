/*
 * Loads the client preferences from an XML file in a .moteur2 folder under the user's home, and
 * writes them back in the same element layout. The protected constructor first sets defaults. If
 * the file exists, it parses it with this object as its own SAX handler, so startElement
 * overwrites fields element by element; if not, it writes the defaults through save(). The public
 * save sets every field from its arguments and rewrites the whole file. On the way out attr and
 * path escape values; on the way in file and readInt turn attributes back into values. One
 * instance is shared through getPreferences.
 */
package fr.callalin.i3s.moteur2.preferences;

import fr.callalin.i3s.moteur2.common.Constants.GridExecMode;
import fr.callalin.i3s.moteur2.common.MoteurDaemon;
import fr.callalin.i3s.moteur2.plugins.PluginDescriptor;
import fr.callalin.i3s.moteur2.services.ServerName;

import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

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

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The preferences of the engine's client (GUI), kept in ~/.moteur2/moteur2client.conf; the file is
 * created with the defaults when absent.
 */
public class ClientPreferences extends DefaultHandler {

	/**
	 * Shared instance, created on the first getPreferences call; its constructor reads the file,
	 * so that first call pays for the parse.
	 */
	private static ClientPreferences preferences;

	public final static String configFileName = "moteur2client.conf";

	private File configFile;
	private boolean warnings = true;
	private boolean advSim = false;
	private String dotPath = "/usr/bin/dot";
	/**
	 * Starts empty; the constructor adds a loopback entry on the daemon's default port, which a
	 * servers element in the file replaces entirely.
	 */
	private ArrayList<ServerName> serverNames = new ArrayList<ServerName>();
	private int serverIndex = 0;
	private int nInputs = 10;
	private int nArrayItems = 3;
	private int mean = 1000;
	private int stdev = 200;
	private boolean randomInput = false;
	/**
	 * Null when the file's log element has no file attribute; save then omits the attribute, so
	 * null survives a save and reload.
	 */
	private File logFile;
	private int logLevel = 1;
	private boolean restartDot = true;
	/**
	 * Only plugin elements add to this list while parsing, and the parser never clears it, so the
	 * list holds exactly the file's entries only because it starts empty.
	 */
	private ArrayList<PluginDescriptor> plugins = new ArrayList<PluginDescriptor>();
	private GridExecMode gaswExecMode = GridExecMode.LOCAL;
	private boolean saveOutput = false;
	private File outputFolder;
	private String outputFilenameTemplate = "outputs.xml";
	private File gaswTempDir;
	/**
	 * Updated in place by save and startElement rather than replaced, so a reference taken from
	 * getMyproxyServer sees later changes; the same holds for vomsServer.
	 */
	private MyproxyServer myproxyServer = MyproxyServer.getDefaultMyproxyServer();
	private VOMSServer vomsServer = VOMSServer.getDefaultVOMSServer();
	private File userCertFile;
	private File userKeyFile;

	protected ClientPreferences() {
		// Defaults are set before parsing, so a value the file omits keeps them wherever
		// startElement reads with a fallback.
		File dir = new File(System.getProperty("user.home") + "/.moteur2");
		configFile = new File(dir, configFileName);
		logFile = new File(dir, "moteur2client.log");
		outputFolder = new File(System.getProperty("user.home"));
		gaswTempDir = new File(System.getProperty("java.io.tmpdir"));
		File globus = new File(System.getProperty("user.home") + "/.globus");
		userCertFile = new File(globus, "usercert.pem");
		userKeyFile = new File(globus, "userkey.pem");
		serverNames.add(new ServerName("127.0.0.1", MoteurDaemon.DEFAULT_PORT));
		// The folder must exist before save, otherwise the PrintWriter cannot create the file and
		// the defaults are silently not written.
		if (!dir.exists())
			dir.mkdir();
		if (configFile.exists()) {
			try {
				XMLReader reader = XMLReaderFactory.createXMLReader();
				// Turns off loading of external general and parameter entities, so the reader
				// resolves no outside resources while parsing.
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setContentHandler(this);
				reader.parse(new InputSource(new FileReader(configFile)));
				// An existing file is never rewritten here; only a missing one gets the defaults
				// saved.
				return;
			} catch (SAXException e) {
				// A malformed file or a bad plugin location stops the parse. Fields read before
				// the error keep their new values, later ones keep their defaults, and the file is
				// left as it is.
				return;
			} catch (IOException e) {
				return;
			}
		}
		save();
	}

	public static ClientPreferences getPreferences() {
		if (preferences == null)
			preferences = new ClientPreferences();
		return preferences;
	}

	public static String getVersion() {
		return "0.9.14";
	}

	/**
	 * Rewrites the file from the current fields by handing them to the public save, which
	 * reassigns each field to the same value.
	 */
	private void save() {
		save(configFile, warnings, advSim, dotPath, serverNames, serverIndex, nInputs, nArrayItems, mean, stdev,
				randomInput, logFile, logLevel, restartDot, plugins, gaswExecMode, saveOutput, outputFolder,
				outputFilenameTemplate, gaswTempDir, myproxyServer.getHost(), myproxyServer.getPort(),
				vomsServer.getHost(), vomsServer.getPort(), vomsServer.getDN(), vomsServer.getName(), userCertFile,
				userKeyFile);
	}

	/**
	 * Sets every preference and writes them to the configuration file (kept in memory only if
	 * the file cannot be written).
	 */
	public void save(File config, boolean warnings, boolean advSim, String dotPath, ArrayList<ServerName> serverNames,
			int serverIndex, int nInputs, int nArrayItems, int mean, int stdev, boolean randomInput, File logFile,
			int logLevel, boolean restartDot, ArrayList<PluginDescriptor> plugins, GridExecMode gaswExecMode,
			boolean saveOutput, File outputFolder, String outputFilenameTemplate, File gaswTempDir,
			String myproxyHost, int myproxyPort, String vomsHost, int vomsPort, String vomsDN, String vomsName,
			File userCertFile, File userKeyFile) {
		this.configFile = config;
		this.warnings = warnings;
		this.advSim = advSim;
		this.dotPath = dotPath;
		// Null lists become empty ones, so the loops below and the getters never see null.
		this.serverNames = serverNames == null ? new ArrayList<ServerName>() : serverNames;
		this.serverIndex = serverIndex;
		this.nInputs = nInputs;
		this.nArrayItems = nArrayItems;
		this.mean = mean;
		this.stdev = stdev;
		this.randomInput = randomInput;
		this.logFile = logFile;
		this.logLevel = logLevel;
		this.restartDot = restartDot;
		this.plugins = plugins == null ? new ArrayList<PluginDescriptor>() : plugins;
		this.gaswExecMode = gaswExecMode;
		this.saveOutput = saveOutput;
		this.outputFolder = outputFolder;
		this.outputFilenameTemplate = outputFilenameTemplate;
		this.gaswTempDir = gaswTempDir;
		myproxyServer.setHost(myproxyHost);
		myproxyServer.setPort(myproxyPort);
		vomsServer.setHost(vomsHost);
		vomsServer.setPort(vomsPort);
		vomsServer.setDN(vomsDN);
		vomsServer.setName(vomsName);
		this.userCertFile = userCertFile;
		this.userKeyFile = userKeyFile;
		try {
			// Creates or truncates the file. The element and attribute names written here must
			// match the branches of startElement for a reload to restore the values.
			PrintWriter w = new PrintWriter(config);
			w.write("<configuration>\n");
			// The version element is written, but startElement has no branch for it, so reading
			// ignores it.
			w.write("  <version value=\"" + getVersion() + "\" />\n");
			w.write("  <general warnings=\"" + warnings + "\" advsim=\"" + advSim + "\" dot=\"" + attr(dotPath)
					+ "\" restartdot=\"" + restartDot + "\" />\n");
			w.write("  <servers index=\"" + serverIndex + "\">\n");
			// Iterates the null-normalized field rather than the argument; path is left out when
			// null and read back as null.
			for (ServerName s : this.serverNames)
				w.write("    <server host=\"" + attr(s.getHostname()) + "\" port=\"" + s.getPort() + "\""
						+ (s.getPath() == null ? "" : " path=\"" + attr(s.getPath()) + "\"") + " />\n");
			w.write("  </servers>\n");
			w.write("  <simulation ninputs=\"" + nInputs + "\" narrayitems=\"" + nArrayItems + "\" mean=\"" + mean
					+ "\" stdev=\"" + stdev + "\" random=\"" + randomInput + "\" />\n");
			w.write("  <log" + (logFile == null ? "" : " file=\"" + attr(logFile.getPath()) + "\"") + " level=\""
					+ logLevel + "\" />\n");
			w.write("  <gasw mode=\"" + gaswExecMode + "\"" + path("tmpdir", gaswTempDir) + " />\n");
			w.write("  <outputs save=\"" + saveOutput + "\"" + path("folder", outputFolder) + " template=\""
					+ attr(outputFilenameTemplate) + "\" />\n");
			w.write("  <myproxy host=\"" + attr(myproxyHost) + "\" port=\"" + myproxyPort + "\" />\n");
			w.write("  <voms host=\"" + attr(vomsHost) + "\" port=\"" + vomsPort + "\" dn=\"" + attr(vomsDN)
					+ "\" name=\"" + attr(vomsName) + "\" />\n");
			w.write("  <certificate" + path("cert", userCertFile) + path("key", userKeyFile) + " />\n");
			w.write("  <plugins>\n");
			for (PluginDescriptor p : this.plugins) {
				// Any type other than REPOSITORY is written as listener, matching startElement,
				// which maps every value except repository to WORKFLOW_LISTENER.
				w.write("    <plugin type=\"" + (p.getType() == PluginDescriptor.Type.REPOSITORY ? "repository" : "listener")
						+ "\" location=\"" + attr(String.valueOf(p.getURI())) + "\" name=\"" + attr(p.getName()) + "\"");
				// Each parameter becomes an extra attribute of the plugin element; startElement
				// gathers every attribute other than type, location and name back into the map.
				for (Map.Entry<String, String> e : p.getParameters().entrySet())
					w.write(" " + e.getKey() + "=\"" + attr(e.getValue()) + "\"");
				w.write(" />\n");
			}
			w.write("  </plugins>\n");
			w.write("</configuration>\n");
			w.close();
		} catch (FileNotFoundException e) {
		}
	}

	/**
	 * The ampersand is replaced first, otherwise the ampersands of the entities added afterwards
	 * would be escaped again: a<b becomes a&lt;b, not a&amp;lt;b. Null becomes an empty value.
	 */
	private static String attr(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	/**
	 * Gives a leading-space attribute for a file, or nothing for null, so a null file reads back
	 * as null through file().
	 */
	private static String path(String name, File f) {
		return f == null ? "" : " " + name + "=\"" + attr(f.getPath()) + "\"";
	}

	/**
	 * Missing and empty attributes both give null; for example tmpdir="" yields a null
	 * gaswTempDir.
	 */
	private static File file(String path) {
		return path == null || path.isEmpty() ? null : new File(path);
	}

	/**
	 * Integer.parseInt throws NumberFormatException on null too, so a missing attribute falls back
	 * to def just as port="abc" does.
	 */
	private static int readInt(String value, int def) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/**
	 * Matches on qualified names only. Elements without a branch, such as configuration, version
	 * or plugins, are passed over.
	 */
	@Override
	public void startElement(String uri, String localName, String qName, Attributes a) throws SAXException {
		if (qName.equals("general")) {
			// Boolean.parseBoolean is true only for the text true in any case. A missing attribute
			// therefore turns the flag off rather than keeping its default: no warnings attribute
			// gives false, not true.
			warnings = Boolean.parseBoolean(a.getValue("warnings"));
			advSim = Boolean.parseBoolean(a.getValue("advsim"));
			if (a.getValue("dot") != null)
				dotPath = a.getValue("dot");
			restartDot = Boolean.parseBoolean(a.getValue("restartdot"));
		} else if (qName.equals("servers")) {
			// Clears the list, dropping the loopback default, before the server children add their
			// entries.
			serverNames = new ArrayList<ServerName>();
			serverIndex = readInt(a.getValue("index"), 0);
		} else if (qName.equals("server")) {
			// A missing or non-numeric port falls back to the daemon's default port; path may be
			// null.
			serverNames.add(new ServerName(a.getValue("host"), readInt(a.getValue("port"), MoteurDaemon.DEFAULT_PORT), a.getValue("path")));
		} else if (qName.equals("simulation")) {
			// Unlike the booleans, these fall back to the current values, so a bad ninputs keeps
			// 10.
			nInputs = readInt(a.getValue("ninputs"), nInputs);
			nArrayItems = readInt(a.getValue("narrayitems"), nArrayItems);
			mean = readInt(a.getValue("mean"), mean);
			stdev = readInt(a.getValue("stdev"), stdev);
			randomInput = Boolean.parseBoolean(a.getValue("random"));
		} else if (qName.equals("log")) {
			// A missing file attribute clears the log file instead of keeping the default in the
			// .moteur2 folder.
			logFile = file(a.getValue("file"));
			logLevel = readInt(a.getValue("level"), logLevel);
		} else if (qName.equals("gasw")) {
			// valueOf throws NullPointerException for a missing mode and IllegalArgumentException
			// for an unknown name. Both are RuntimeExceptions, so in either case the previous mode
			// is kept.
			try {
				gaswExecMode = GridExecMode.valueOf(a.getValue("mode"));
			} catch (RuntimeException e) {
			}
			gaswTempDir = file(a.getValue("tmpdir"));
		} else if (qName.equals("outputs")) {
			saveOutput = Boolean.parseBoolean(a.getValue("save"));
			outputFolder = file(a.getValue("folder"));
			// Becomes null when the attribute is missing; save then writes it as an empty value.
			outputFilenameTemplate = a.getValue("template");
		} else if (qName.equals("myproxy")) {
			myproxyServer.setHost(a.getValue("host"));
			myproxyServer.setPort(readInt(a.getValue("port"), myproxyServer.getPort()));
		} else if (qName.equals("voms")) {
			vomsServer.setHost(a.getValue("host"));
			vomsServer.setPort(readInt(a.getValue("port"), vomsServer.getPort()));
			vomsServer.setDN(a.getValue("dn"));
			vomsServer.setName(a.getValue("name"));
		} else if (qName.equals("certificate")) {
			userCertFile = file(a.getValue("cert"));
			userKeyFile = file(a.getValue("key"));
		} else if (qName.equals("plugin")) {
			// Every attribute apart from type, location and name is kept as a plugin parameter;
			// the HashMap holds them in no set order.
			HashMap<String, String> params = new HashMap<String, String>();
			for (int i = 0; i < a.getLength(); i++) {
				String key = a.getQName(i);
				if (!key.equals("type") && !key.equals("location") && !key.equals("name"))
					params.put(key, a.getValue(i));
			}
			try {
				plugins.add(new PluginDescriptor("repository".equals(a.getValue("type")) ? PluginDescriptor.Type.REPOSITORY
						: PluginDescriptor.Type.WORKFLOW_LISTENER, a.getValue("name"), new URI(a.getValue("location")), params));
			} catch (URISyntaxException e) {
				// A malformed location aborts the whole parse, and the constructor then keeps
				// whatever was read so far.
				throw new SAXException("invalid plugin location " + a.getValue("location"));
			}
		}
	}

	public File getConfigFile() {
		return configFile;
	}

	public boolean getWarnings() {
		return warnings;
	}

	public boolean getAdvSim() {
		return advSim;
	}

	public String getDotPath() {
		return dotPath;
	}

	/**
	 * Returns the live list: changes made through it alter the preferences in memory, but reach
	 * the file only on the next save. The same holds for getPlugins.
	 */
	public ArrayList<ServerName> getServerNames() {
		return serverNames;
	}

	public int getServerIndex() {
		return serverIndex;
	}

	public int getNInputs() {
		return nInputs;
	}

	public int getNArrayItems() {
		return nArrayItems;
	}

	public int getMean() {
		return mean;
	}

	public int getStDev() {
		return stdev;
	}

	public boolean isRandomInput() {
		return randomInput;
	}

	public File getLogFile() {
		return logFile;
	}

	public int getLogLevel() {
		return logLevel;
	}

	public boolean isRestartDot() {
		return restartDot;
	}

	public ArrayList<PluginDescriptor> getPlugins() {
		return plugins;
	}

	public GridExecMode getGASWExecMode() {
		return gaswExecMode;
	}

	public boolean getSaveOutput() {
		return saveOutput;
	}

	public File getOutputFolder() {
		return outputFolder;
	}

	public String getOutputFilenameTemplate() {
		return outputFilenameTemplate;
	}

	public File getGASWTempDir() {
		return gaswTempDir;
	}

	public MyproxyServer getMyproxyServer() {
		return myproxyServer;
	}

	public VOMSServer getVomsServer() {
		return vomsServer;
	}

	public File getUserCertFile() {
		return userCertFile;
	}

	public File getUserKeyFile() {
		return userKeyFile;
	}
}
