package bralatro.proxy;

import bralatro.configuration.BralatroDefaultValues;

/**
 * Singleton which configures the Globus and gLite libraries using required
 * system properties to correct values used by the Grooling. This must be done
 * at the application's startup.
 * 
 * This class actually avoids to pass huge amounts of parameters to the
 * classes which uses proxy and related set to the Grooling's BralatroConfiguration
 * object.
 */
public class ProxyConfiguration {
    /**
     * This reference is just for singleton use.
     */
    private static volatile ProxyConfiguration configuration;

    private ProxyConfiguration() {
        // The gLite and Globus libraries read these system properties, so they must be set before
        // any proxy is loaded or validated.
        System.setProperty("CADIR", BralatroDefaultValues.getDefaultCADirectory());
        System.setProperty("VOMSDIR", BralatroDefaultValues.getDefaultVOMSDirectory());
        System.setProperty("X509_CERT_DIR", BralatroDefaultValues.getDefaultCADirectory());
        System.setProperty("X509_VOMS_DIR", BralatroDefaultValues.getDefaultVOMSDirectory());
        System.setProperty("GT_PROXY_MODE", "old");
        // jglobus 2.1.0 offers TLSv1 only, which Java 17 and current servers refuse: raise its list.
        try {
            java.lang.reflect.Field field =
                    org.globus.gsi.gssapi.GlobusGSSContextImpl.class.getDeclaredField("ENABLED_PROTOCOLS");
            field.setAccessible(true);
            java.util.Arrays.fill((String[]) field.get(null), "TLSv1.2");
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * This method initializes the ProxyConfiguration singleton. 
     * There is a singleton responsible for the synchronization.
     */
    public static ProxyConfiguration initConfiguration() {
        // Reads the volatile field once without locking. Only the first calls that find it null
        // enter the synchronized creation.
        ProxyConfiguration _configuration = configuration;
        if (_configuration == null) {
            configuration = createConfiguration();
        }
        return configuration;
    }

    /**
     * This singleton is responsible for synchronization of the ProxyConfiguration inicialization.
     * We do not want a locking for each call in order to improve the performance.
     */
    private static synchronized ProxyConfiguration createConfiguration() {
        // Checked again under the lock, so the properties are set only once even when threads
        // race.
        if (configuration == null) {
            configuration = new ProxyConfiguration();
        }

        return configuration;
    }
}
