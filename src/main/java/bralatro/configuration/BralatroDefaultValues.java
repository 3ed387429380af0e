package bralatro.configuration;

import java.io.File;

import org.apache.commons.configuration.Configuration;

/**
 * Typed accessors over the shared configuration. getString returns null for a missing key, while
 * getInt, getLong and getBoolean without a default throw NoSuchElementException.
 */
public class BralatroDefaultValues {
    
    /**
     * Loaded once when the class is initialised, and shared by all accessors.
     */
    private static Configuration config =
            BralatroConfiguration.getConfiguration();
    
    /**
     * Delimiter for property fields.
     */
    final static String DOT = ".";

    /**
     * Returns the name of the default VOMS (Virtual Organization Management
     * Server) which is the VO name in most of the cases.
     *
     * @return The name of the default VOMS
     */
    public static String getDefaultVirtualOrganization() {
        // Reads the same key as getDefaultVOMSServerName, so the VO name and the VOMS server name
        // always agree.
        return config.getString("bralatro.voms.string.name");
    }

    /**
     * Returns the distinguished name of the default VOMS
     *
     * @return The distinguished name of the default VOMS
     */
    public static String getDefaultVOMSServerDistinguisedName() {
        return config.getString("bralatro.voms.string.dn");
    }

    /**
     * Returns the name of the default VOMS
     *
     * @return The name of the default VOMS
     */
    public static String getDefaultVOMSServerName() {
        return config.getString("bralatro.voms.string.name");
    }

    /**
     * Returns the port of the default VOMS (Virtual Organization Management
     * Server)
     *
     * @return The port of the default VOMS
     */
    public static int getDefaultVOMSServerPort() {
        // Throws if the key is absent, since no default is given.
        return config.getInt("bralatro.voms.integer.port");
    }

    /**
     * Returns the hostname of the default VOMS (Virtual Organization
     * Management Server)
     *
     * @return The hostname of the default VOMS
     */
    public static String getDefaultVOMSServerHost() {
        return config.getString("bralatro.voms.string.host");
    }

    /**
     * Returns the lifetime of proxy certificates.
     *
     * @return The proxy lifetime
     */
    public static long getDefaultProxyLifetime() {
        // Returned as configured, with no unit conversion.
        return config.getLong("bralatro.proxy.integer.lifetime");
    }

    /**
     * Returns the threshold of proxy certificates.
     *
     * @return The threshold
     */
    public static long getDefaultProxyThreshold() {
        return config.getLong("bralatro.proxy.integer.threshold");
    }

    /**
     * Returns the default path to access Grid CA files.
     *
     * @return The CA directory
     */
    public static String getDefaultCADirectory() {
        return config.getString("bralatro.voms.path.cadir");
    }

    /**
     * Returns the default path to access Grid VOMS files.
     *
     * @return The VOMS directory
     */
    public static String getDefaultVOMSDirectory() {
        return config.getString("bralatro.voms.path.vomsdir");
    }

    /**
     * Returns the hostname of the MyProxy server.
     *
     * @return The DNS MyProxy server hostname
     */
    public static String getDefaultMyproxyServerHost() {
        return config.getString("bralatro.myproxy.string.host");
    }

    /**
     * Returns the port of the MyProxy server.
     *
     * @return The port of MyProxy server
     */
    public static int getDefaultMyproxyServerPort() {
        return config.getInt("bralatro.myproxy.integer.port");
    }

    /**
     * Returns the default lifetime of stored proxy certificates.
     *
     * @return The stored proxy lifetime
     */
    public static long getDefaultMyproxyServerStoreLifetime() {
        return config.getLong("bralatro.myproxy.integer.store.lifetime");
    }

    /**
     * Returns the default MyProxy command line authentication method.
     *
     * @return The default authentication method
     */
    public static String getDefaultMyproxyAuthenticationMethod() {
        return config.getString("bralatro.myproxy.cli.string.auth.method");
    }

    /**
     * Returns the hostname of the Berkeley Database Information Index server.
     *
     * @return The hostname of the BDII
     */
    public static String getDefaultBDIIServerHost() {
        return config.getString("bralatro.bdii.string.host");
    }

    /**
     * Returns the port of the Berkeley Database Information Index server.
     *
     * @return The port of BDII
     */
    public static int getDefaultBDIIServerPort() {
        return config.getInt("bralatro.bdii.integer.port");
    }

    /**
     * Returns the TCP connection time out for VL-e streams.
     *
     * @return The connection time out
     */
    public static long getDefaultVletTCPConnectionTimeOut() {
        return config.getLong("bralatro.vlet.integer.tcp.connection.timeout");
    }
    
    /**
     * Returns the LFC replica selection mode for VL-e streams.
     *
     * @return The replica selection mode
     */
    public static String getDefaultVletReplicaSelectionMode() {
        return config.getString("bralatro.vlet.lfc.string.replica.selection.mode");
    }

    /**
     * Returns the LFC replica creation mode for VL-e streams.
     *
     * @return The replica creation mode
     */
    public static String getDefaultVletReplicaCreationMode() {
        return config.getString("bralatro.vlet.lfc.string.replica.creation.mode");
    }

    /**
     * Returns the name of the generated LFC replica directory for VL-e streams.
     *
     * @return The generated replica directory name
     */
    public static String getDefaultVletReplicaDirectoryName() {
        return config.getString("bralatro.vlet.lfc.string.generated.directory.name");
    }
    
    /**
     * Returns the hostname of the Logical File Catalogue server.
     *
     * @return The hostname of the LFC
     */
    public static String getDefaultLfcServerHost() {
        return config.getString("bralatro.lfc.string.host");
    }

    /**
     * Returns the port of the Logical File Catalogue server.
     *
     * @return The port of LFC
     */
    public static int getDefaultLfcServerPort() {
        return config.getInt("bralatro.lfc.integer.port");
    }

    public static int getDefaultJobResubmissions() {
        // Gives 5 when the key is not configured.
        return config.getInt("bralatro.job.integer.maximum.resubmissions", 5);
    }

    /**
     * Returns the default LFN copy method.
     *
     * @return the LFN copy method, "vlet" if not configured
     */
    public static String getDefaultLfnCopyMethod() {
        // Falls back to "vlet" when the key is absent.
        return config.getString("bralatro.transfer.string.lfn.copy. method", "vlet");
    }
    
    /**
     * Returns the default gsiftp copy method.
     *
     * @return the gsiftp copy method, "vlet" if not configured
     */
    public static String getDefaultGsiftpCopyMethod() {
        return config.getString("bralatro.transfer.string.gsiftp.copy.method", "vlet");
    }

    /**
     * Returns the default value of the property "bralatro.vlet.boolean.service.mode".
     *
     * @return <strong>true</strong> activate service mode, and
     * <strong>false</strong> standard mode
     */
    public static boolean isDefaultVletService() {
        // Throws if the key is absent, since no default is given.
        return config.getBoolean("bralatro.vlet.boolean.service.mode");
    }

    /**
     * Returns the default value of the property
     * "bralatro.vlet.boolean.initialize.url.factory".
     *
     * @return <strong>true</strong> if the URL stream factory should be
     * initialized; <strong>false</strong> otherwise
     */
    public static boolean isDefaultVletURLStreamFactory() {
        return config.getBoolean("bralatro.vlet.boolean.initialize.url.factory");
    }

    /**
     * Returns the default value of the property
     * "bralatro.vlet.boolean.persistent.configuration".
     *
     * @return <strong>true</strong> if the VL-e configuration is persistent
     */
    public static boolean isDefaultVletPersistantConfiguration() {
        return config.getBoolean("bralatro.vlet.boolean.persistent.configuration");
    }
    
    /**
     * Returns the path to user's proxy: it get the environment variable
     * X509_USER_PROXY
     *
     * @return The default user's proxy: $ENV{X509_USER_PROXY}
     */
    public static File getDefaultUserProxy() {
        // Returns null when X509_USER_PROXY is unset. The path is not checked for existence.
        File proxy = null;
        String filename = System.getenv("X509_USER_PROXY");

        if (filename != null) {
            proxy = new File(filename);
        }

        return proxy;
    }

    /**
     * Returns the path to user's GLOBUS certificate:
     * $HOME/.globus/usercert.pem
     *
     * @return The default user's certificate:
     * $HOME/.globus/usercert.pem
     */
    public static File getDefaultUserCertificate() {
        // Only builds the path. Whether the file exists is left to the caller; readDN returns null
        // if it is absent.
        File certificate = new File(System.getProperty("user.home"));

        certificate = new File(certificate, ".globus");
        certificate = new File(certificate, "usercert.pem");

        return certificate;
    }

    /**
     * Returns the path to user's GLOBUS credentials key:
     * $HOME/.globus/userkey.pem
     *
     * @return The default user's key: $HOME/.globus/userkey.pem
     */
    public static File getDefaultUserKey() {
        // Only builds the path; nothing is checked.
        File certificate = new File(System.getProperty("user.home"));

        certificate = new File(certificate, ".globus");
        certificate = new File(certificate, "userkey.pem");

        return certificate;
    }
}
