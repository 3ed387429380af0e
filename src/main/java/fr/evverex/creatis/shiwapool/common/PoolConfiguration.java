/*
 * Builds one process-wide configuration on the first getConfiguration call and returns it on every
 * later call, whatever file and class those later calls pass. Values come from an optional
 * properties file layered over defaults read from /META-INF/pool-config.xml, which is located
 * through the given class.
 */
package fr.evverex.creatis.shiwapool.common;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.DefaultConfigurationBuilder;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PoolConfiguration {

    private final static Logger logger = Logger.getLogger(PoolConfiguration.class.getName());
    private final static String META_CONF = "/META-INF/pool-config.xml";

    /**
     * Return the (unique) configuration. The method creates it if not existing.
     * This method is lazily synchronized (createConfiguration() is synchronized,
     * the rest is not).
     *
     * @return unique pool configuration instance
     */
    public static Configuration getConfiguration(File file, Class cs) {
        // (Lazy-load pattern)
        final PoolConfiguration _configuration = poolConfiguration;
        // The volatile field is read once into a local. Only when it is null does the call enter
        // the synchronized createConfiguration, which checks again so that two racing threads
        // still build a single instance.
        final Configuration conf = (_configuration == null
                ? createConfiguration(file, cs)
                : _configuration)
                .configuration;
        return conf;
    }

    private static synchronized PoolConfiguration createConfiguration(File file, Class cs) {
        if (poolConfiguration == null) {
            poolConfiguration = new PoolConfiguration(file, cs);
        }
        return poolConfiguration;
    }

    private static volatile PoolConfiguration poolConfiguration;

    private CompositeConfiguration configuration;

    private PoolConfiguration(File override, Class cs) {

        logger.info("Initializing pool configuration.");
        configuration = new CompositeConfiguration();

        try {
            final DefaultConfigurationBuilder factory
                    = new DefaultConfigurationBuilder(cs.getResource(META_CONF));
            final Configuration initial = factory.getConfiguration();

            // Only an existing, readable regular file overrides anything; otherwise the defaults
            // alone are used.
            if (override.exists()
                    && override.isFile()
                    && override.canRead()) {

                logger.log(
                        Level.INFO,
                        "Overriding default properties with {0}",
                        override.getAbsolutePath());

                final Configuration overrideConfiguration
                        = new PropertiesConfiguration(override);
                configuration
                        .addConfiguration(overrideConfiguration);
            }

            logger.info("Setting (remaining unset) properties with default values.");
            // Added after the override because CompositeConfiguration answers with the first added
            // configuration holding a key, so override values win and defaults fill the rest.
            configuration.addConfiguration(initial);
        } catch (ConfigurationException ex) {
            logger.severe("Configuration initialization exception, setting to null the pool configuration!");
            configuration = null;
            // Thrown from the constructor, so the static field stays null and the next
            // getConfiguration call tries again.
            throw new IllegalStateException(ex);

        }
    }
}
