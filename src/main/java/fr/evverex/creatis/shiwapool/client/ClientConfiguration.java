package fr.evverex.creatis.shiwapool.client;

import fr.evverex.creatis.shiwapool.common.CommonConfiguration;
import fr.evverex.creatis.shiwapool.common.PoolConfiguration;

import java.io.File;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Settings of the pool client: the defaults of /META-INF/pool-config.xml, overridden by
 * ~/telnovel-pool-client.properties or by the file given to getInstance(File).
 */
public class ClientConfiguration extends CommonConfiguration {

    private final static String DEFAULT_FILE = "telnovel-pool-client.properties";
    /**
     * Built on the first call of either getInstance. Both methods lock on the class.
     */
    private static ClientConfiguration instance;

    private ClientConfiguration(File file) {
        configuration = PoolConfiguration.getConfiguration(file, ClientConfiguration.class);
    }

    public static synchronized ClientConfiguration getInstance() {
        if (instance == null) {
            // By default the properties file is taken from the user's home directory.
            instance = new ClientConfiguration(new File(getHomePath(), DEFAULT_FILE));
        }
        return instance;
    }

    /**
     * Loads the given file into the one instance. PoolConfiguration keeps the first
     * configuration it built, so the file's keys are put in front of it.
     */
    public static synchronized ClientConfiguration getInstance(File file) {
        // Makes sure instance exists, so the composite has a base configuration to fall back on.
        getInstance();
        try {
            CompositeConfiguration composite = new CompositeConfiguration();
            // Added first, so its keys take precedence over those already loaded.
            composite.addConfiguration(new PropertiesConfiguration(file));
            composite.addConfiguration(instance.configuration);
            instance.configuration = composite;
        } catch (ConfigurationException ex) {
            // An unreadable file becomes an unchecked exception. The instance keeps its previous
            // configuration because the assignment is never reached.
            throw new IllegalStateException(ex);
        }
        return instance;
    }

    /**
     * File holding the status of each submitted instance, under the user's home directory.
     */
    public File getStatusFile() {
        return getStringAsFile("status.file", getHomePath(), false);
    }
}
