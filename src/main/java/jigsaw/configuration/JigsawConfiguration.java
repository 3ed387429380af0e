package jigsaw.configuration;

import java.io.File;
import java.io.IOException;

import jigsaw.information.SystemInformant;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.DefaultConfigurationBuilder;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Holds the process-wide configuration, built once from the bundled META-INF descriptor plus an
 * optional properties file that takes precedence over it.
 */
public class JigsawConfiguration {
	
	/**
	 * Defines system logger
	 */
	private static Logger log = Logger.getLogger(JigsawConfiguration.class);

	/**
	 * Defines default configuration file
	 */
	private static final String META_CONF = "/META-INF/jgasw-config.xml";
	/**
	 * The JIGSAW_HOME environment variable name
	 */
	private static final String JIGSAW_HOME = "JIGSAW_HOME";
	/**
	 * The Jigsaw properties file name environment variable name
	 */
	private static final String JIGSAW_PROPERTIES = "JIGSAW_PROPERTIES";
	/**
	 * Singleton configuration
	 */
	private static volatile JigsawConfiguration jigsawConfiguration = null;
	/**
	 * Internal configuration defition
	 */
	private CompositeConfiguration configuration;
	
	/**
	 * Gateways to configuration access
	 * 
	 * @return internal configuration
	 */
	public static Configuration getConfiguration() {
		// Reads the volatile field once so the unsynchronized fast path sees either null or a
		// fully built instance.
		JigsawConfiguration instance = jigsawConfiguration;
		if (instance == null) {
			instance = createConfiguration();
		}
		// Can return null when building failed with a ConfigurationException, because the
		// constructor then leaves the composite unset.
		return instance.configuration;
	}
	
	/**
	 * Gateways to configuration access
	 * 
	 * @param override custom properties file name 
	 * @return internal configuration
	 */
	public static Configuration getConfiguration(File override) {
		JigsawConfiguration instance = jigsawConfiguration;
		if (instance == null) {
			// The override file only counts on the first call; once an instance exists, later
			// files passed here are ignored.
			instance = createConfiguration(override);
		}
		return instance.configuration;
	}
	
	/**
	 * Creates the configuration
	 * 
	 * @return jigsaw configuration
	 and override properties files (if any)
	 */
	private static synchronized JigsawConfiguration createConfiguration() {
		return createConfiguration(null);
	}
	
	
	/**
	 * Creates the configuration
	 * 
	 * @param override custom properties file name 
	 * @return jigsaw configuration
	 and override properties files (if any)
	 */
	private static synchronized JigsawConfiguration createConfiguration(File override) {
		// Checked again under the lock so two threads racing past the null check in
		// getConfiguration build only one instance.
		if (jigsawConfiguration == null) {
			jigsawConfiguration = new JigsawConfiguration(null, override);
		}
		return jigsawConfiguration;
	}
	
	/**
	 * Defines the JigsawConfiguration
	 * 
	 * @param initialCofigurationName
	 * @param override
	 */
	private JigsawConfiguration(String initialCofigurationName, File override) {
		log.debug("Initializing jigsaw configuration");
		// CompositeConfiguration answers a key from the first configuration added, so everything
		// added before the defaults below overrides them.
		configuration = new CompositeConfiguration();
		String name = initialCofigurationName == null ? META_CONF : initialCofigurationName;
		try {
			String configurationName = name;
			DefaultConfigurationBuilder factory = new DefaultConfigurationBuilder(
					JigsawConfiguration.class.getResource(configurationName));
			Configuration initial = factory.getConfiguration();
			// Adding property file override value
			if(override != null) {
				// An explicitly given file replaces the JIGSAW_HOME and user-home lookup entirely.
				Configuration overrideConfiguration = new PropertiesConfiguration(override);
				configuration.addConfiguration(overrideConfiguration);
				log.debug("Overriding default properties with file: "+override.getPath());
			}else {
				String path = null;
				// Trying to get home from environment variables
				path = System.getenv(JIGSAW_HOME);
				if(path == null) {
					File parentDirectory = SystemInformant.getUserHome();
					String dirname = initial.getString("jgasw.core.file.config.directory");
					try {
						// Example: home /home/u with a configured directory .jgasw gives
						// /home/u/.jgasw.
						path = parentDirectory.getCanonicalPath() + File.separator + dirname;
					} catch (IOException ex) {
						log.error("Unable to get jgasw configuration directory name: ", ex);
					}
				}else {
					log.info("Using environment variable to get directory where properties file is located.");
					log.info(JIGSAW_HOME+"="+path);
				}
				File home = null;
				if(path != null) {
					home = new File(path);
					log.info("Using user's home to get properties file.");
				}else {
					log.warn(JIGSAW_HOME+" environment variable nor user's home were not resolved.");
				}
				// A missing or non-directory home is not an error; only the bundled defaults are
				// then used.
				if (home != null && home.exists() && home.isDirectory()) {
					// Trying to get properties file name from environment variables
					String properties = System.getenv(JIGSAW_PROPERTIES);
					if(properties == null) {
						properties = initial.getString("jgasw.core.file.config.properties");
					}else {
						log.info("Using environment variable to set properties file name.");
						log.info(JIGSAW_PROPERTIES+"="+properties);
					}
					// The found file is kept in the parameter variable, but it is only added when
					// it exists, is a regular file and is readable.
					override = new File(home, properties);
					if(override.exists() && override.isFile() && override.canRead()) {
						Configuration overrideConfiguration = new PropertiesConfiguration(override);
						configuration.addConfiguration(overrideConfiguration);	
						log.info("Overriding default properties with "+override.getAbsolutePath());
					}
				}
			}
			// Added last so the bundled defaults only answer keys that no override file defines.
			configuration.addConfiguration(initial);
		} catch (ConfigurationException ex) {
			// Leaves the singleton holding a null composite, so callers get null rather than an
			// exception.
			configuration = null;
			log.error("Error during jigsaw configuration initialization ", ex);
			if (log.isDebugEnabled()) {
				for(StackTraceElement stack : ex.getStackTrace()) { 
					log.debug(stack);
				}
			}
		}
	}
}
