package bralatro.transfer;

import bralatro.configuration.BralatroDefaultValues;

import nl.uva.vlet.GlobalConfig;

/**
 * <p>
 * Configuration for grid file.
 * </p>
 */
public class VletConfiguration {

    /**
     * <p>
     * Configuration instance.
     * </p>
     */
    private static volatile VletConfiguration configuration;

    /**
     * <p>
     * Private constructor.
     * </p>
     */
    private VletConfiguration() {
	// Directory where trusted CA's are located locally.
	System.setProperty("X509_CERT_DIR",
		BralatroDefaultValues.getDefaultCADirectory());
	// Address used by VirtualLabe to navigate grid information index
	// service (BDII)
	GlobalConfig.setSystemProperty("bdii.hostname",
		BralatroDefaultValues.getDefaultBDIIServerHost());
	// Port used by VirtualLabe to navigate grid information index service
	// (BDII)
	GlobalConfig.setSystemProperty("bdii.port",
		String.valueOf(BralatroDefaultValues.getDefaultBDIIServerPort()));
	// TCP connection time-out.
	GlobalConfig.setSystemProperty("tcp.connection.timeout",
		String.valueOf(BralatroDefaultValues.getDefaultVletTCPConnectionTimeOut()));
	// The platform property and the GlobalConfig settings are process-wide, so building this once
	// affects every file system in the JVM.
	GlobalConfig.setIsService(
		BralatroDefaultValues.isDefaultVletService());
	GlobalConfig.setInitURLStreamFactory(
		BralatroDefaultValues.isDefaultVletURLStreamFactory());
	GlobalConfig.setUsePersistantUserConfiguration(
		BralatroDefaultValues.isDefaultVletPersistantConfiguration());
    }

    /**
     * <p>
     * Creates new configuration.
     * </p>
     *
     * @return configuration instance.
     */
    public static VletConfiguration initConfiguration() {
	// Reads the volatile field once; only a null value takes the synchronized path, so later calls
	// skip locking.
	VletConfiguration _configuration = configuration;
	if (_configuration == null) {
	    // Assigns the field again even though createConfiguration has already assigned it inside
	    // the lock.
	    configuration = createConfiguration();
	}
	return configuration;
    }

    /**
     * <p>
     * Creates new configuration using lazy instantiation techique.
     * </p>
     *
     * @return configuration instance.
     */
    private static synchronized VletConfiguration createConfiguration() {
	// Checked again under the lock, so two threads that both saw null still build only one
	// instance.
	if (configuration == null) {
	    configuration = new VletConfiguration();
	}
	return configuration;
    }
}
