package bralatro.configuration;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.log4j.Logger;

/**
 * Holds the process-wide configuration, built once from the bundled defaults resource.
 */
public class BralatroConfiguration {

	/**
	 * Defines system logger
	 */
	private static Logger log = Logger.getLogger(BralatroConfiguration.class);

	/**
	 * Defines default configuration file
	 */
	private static final String META_CONF = "/META-INF/bralatro-config.properties";
	/**
	 * Singleton configuration
	 */
	private static volatile BralatroConfiguration bralatroConfiguration = null;
	/**
	 * Internal configuration defition
	 */
	private Configuration configuration;

	/**
	 * Gateways to configuration access
	 *
	 * @return internal configuration, null if the defaults could not be read
	 */
	public static Configuration getConfiguration() {
		// The volatile field is read once into a local, so the fast path takes no lock and still
		// sees a fully built instance.
		BralatroConfiguration instance = bralatroConfiguration;
		if (instance == null) {
			instance = createConfiguration();
		}
		return instance.configuration;
	}

	private static synchronized BralatroConfiguration createConfiguration() {
		// Checked again under the lock, so two threads calling first still build only one
		// instance.
		if (bralatroConfiguration == null) {
			bralatroConfiguration = new BralatroConfiguration();
		}
		return bralatroConfiguration;
	}

	private BralatroConfiguration() {
		log.debug("Initializing bralatro configuration");
		try {
			configuration = new PropertiesConfiguration(BralatroConfiguration.class.getResource(META_CONF));
		} catch (ConfigurationException ex) {
			// A failed read is never retried: the singleton keeps a null configuration for the
			// life of the process.
			configuration = null;
			log.error("Error during bralatro configuration initialization ", ex);
		}
	}
}
