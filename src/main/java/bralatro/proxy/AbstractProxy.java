package bralatro.proxy;

import bralatro.access.GridUserCredentials;
import bralatro.configuration.BralatroDefaultValues;
import bralatro.server.VOMSServer;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * This abstract class provides the basic functionality according to the Grid proxy.
 */
public abstract class AbstractProxy implements Proxy {
    /**
     * Shared by isValid and isRawProxyValid to log lookup failures that are reported as an invalid
     * proxy.
     */
    private static final Logger log = Logger.getLogger(AbstractProxy.class);

    protected GridUserCredentials credentials;

    protected File proxy;

    protected long lifetime;

    protected long threshold;

    protected VOMSServer vomsServer;

    /**
     * Constructor that creates an empty Grid proxy. It is initialized with
     * the default proxy lifetime, proxy lifetime threshold and default VOMS server.
     * The default Grid credentials are unset and have to be specified before
     * a Grid proxy is initialized.
     * 
     * @param proxy
     */
    public AbstractProxy(File proxy) {
        // Credentials stay null, so they must be set with setUserCredentials before initRawProxy
        // runs.
        this(null, VOMSServer.getDefaultVOMSServer(), proxy);
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold and creates
     * the proxy based on the user's Grid credentials and stored it to the
     * given file. The default Grid credentials are unset and have to be
     * specified before a Grid proxy is initialized.
     * 
     * @param vomsServer
     * @param proxy
     */
    public AbstractProxy(VOMSServer vomsServer, File proxy) {
        this(null, vomsServer, proxy);
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold,
     * the default proxy file and the given user's Grid credentials.
     * Because the default VOMS server is used, the VO's VOMS server
     * and the appropriate SE and CE should be checked.
     * 
     * @param credentials
     */
    public AbstractProxy(GridUserCredentials credentials) {
        this(credentials, VOMSServer.getDefaultVOMSServer());
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold,
     * the default proxy file and the given user's Grid credentials.
     * 
     * @param credentials
     * @param vomsServer
     */
    public AbstractProxy(GridUserCredentials credentials, VOMSServer vomsServer) {
        // A new temporary file is created for each object built this way, so two instances never
        // share a proxy file by default.
        this(credentials, vomsServer, getDefaultProxy());
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold and
     * the given user's Grid credentials. Because the default VOMS server
     * is used, the VO's VOMS server and the appropriate SE and CE should
     * be checked.
     * 
     * @param credentials
     * @param proxy
     */
    public AbstractProxy(GridUserCredentials credentials, File proxy) {
        this(credentials, VOMSServer.getDefaultVOMSServer(), proxy);
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold and
     * the given user's Grid credentials.
     * 
     * @param credentials
     * @param vomsServer
     * @param proxy
     */
    public AbstractProxy(GridUserCredentials credentials,
                         VOMSServer          vomsServer,
                         File                proxy) {
        // Lifetime and threshold always start from the configured defaults. Only the setters,
        // init(long) or appendVOMSExtension(long) change them afterwards.
        this.credentials = credentials;
        this.proxy = proxy;
        // Both values are compared with remaining times that GliteProxy gives in seconds, so they
        // are taken as seconds as well.
        lifetime = BralatroDefaultValues.getDefaultProxyLifetime();
        threshold = BralatroDefaultValues.getDefaultProxyThreshold();
        this.vomsServer = vomsServer;
    }

    /**
     * Method that returns the Grid user's credentials.
     */
    public final GridUserCredentials getUserCredentials() {
        return credentials;
    }

    /**
     * Method that sets the Grid user's credentials.
     */
    public final void setUserCredentials(GridUserCredentials credentials) {
        this.credentials = credentials;
    }

    /**
     * Returns the lifetime of the initialized and / or retrieved
     * Grid proxy.
     */
    public final long getLifetime() {
        return lifetime;
    }

    /**
     * Sets a new desired Grid proxy lifetime.
     *
     * @param lifetime The desired Grid proxy lifetime.
     */
    public final void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    /**
     * Returns the threshold within which the Grid proxy is
     * marked as invalid and a new one is initialized / retrieved.
     */
    public final long getThreshold() {
        return threshold;
    }

    /**
     * Sets a new threshold within which the Grid proxy is
     * marked as invalid and a new one is initialized / retrieved.
     *
     * @param threshold The Grid proxy threshold.
     */
    public final void setThreshold(long threshold) {
        this.threshold = threshold;
    }

    public final File getProxy() {
        return proxy;
    }

    public final void setProxy(File proxy) {
        this.proxy = proxy;
    }

    /**
     * Method that returns the relative VOMS server according to
     * the Grid proxy.
     */
    public final VOMSServer getVomsServer() {
        return vomsServer;
    }

    /**
     * Method that sets the VOMS server relative to the Grid proxy.
     *
     * @param server The corresponding VOMSServer object.
     */
    public final void setVomsServer(VOMSServer server) {
        this.vomsServer = server;
    }

    /**
     * Initializes a new Grid proxy file with the default proxy lifetime.
     */
    public final void init() throws ProxyInitializationException, VOMSExtensionException {
        // Passes the stored lifetime, so a value set earlier by setLifetime or init(long) is
        // reused here.
        init(lifetime);
    }

    /**
     * Method that initializes a Grid proxy according to the
     * given user's credentials and the relative VO.
     * 
     * @param lifetime The desired Grid proxy lifetime.
     */
    public final void init(long lifetime) throws ProxyInitializationException, VOMSExtensionException {
        // Stored first, so later calls to init(), initRawProxy() and appendVOMSExtension() reuse
        // this lifetime.
        this.lifetime = lifetime;
        // The raw proxy must be written before the extension step, because that step reads the
        // proxy file as its input credentials.
        initRawProxy(lifetime);
        appendVOMSExtension(lifetime);
    }

    /**
     * Initializes a Grid non-VOMS proxy with the default lifetime for this object.
     */
    public final void initRawProxy() throws ProxyInitializationException {
        initRawProxy(lifetime);
    }

    /**
     * Appends the VOMS extension to the Grid proxy with the default lifetime for this object.
     */
    public final void appendVOMSExtension() throws VOMSExtensionException {
        appendVOMSExtension(lifetime);
    }

    /**
     * Checks if a Grid proxy is valid by comparing its lifetime against
     * the threshold.
     *
     * @return True if the Grid proxy lifetime is above the threshold; false otherwise.
     */
    public final boolean isValid() {
        return isValid(threshold);
    }

    /**
     * Never throws. A ProxyException from getRemainingTime is logged and gives false. A remaining
     * time equal to the threshold still counts as valid. For example, 600 s left with a threshold
     * of 600 gives true, and 599 s left gives false.
     */
    public final boolean isValid(long threshold) {
        boolean valid = true;

        try {
            long remainingTime = getRemainingTime();

            if (remainingTime < threshold) {
                valid = false;
            }
        } catch (ProxyException ex) {
            valid = false;

            log.warn(ex.getMessage(), ex);
        } finally {
            // Returning from finally makes this method return normally whatever happened in the
            // try block.
            return valid;
        }
    }

    /**
     * Checks if a non-VOMS Grid proxy is valid by comparing its lifetime against
     * the threshold.
     * 
     * @return True if the Grid proxy lifetime is above the threshold; false otherwise.
     */
    public final boolean isRawProxyValid() {
        return isRawProxyValid(threshold);
    }

    /**
     * Same rule as isValid(long), but measured against the raw proxy's lifetime and not the VOMS
     * extension's.
     */
    public final boolean isRawProxyValid(long threshold) {
        boolean valid = true;

        try {
            long remainingTime = getRawProxyRemainingTime();

            if (remainingTime < threshold) {
                valid = false;
            }
        } catch (ProxyException ex) {
            valid = false;

            log.warn(ex.getMessage(), ex);
        } finally {
            return valid;
        }
    }

    /**
     * Method that return the default proxy file owned by the
     * current user of the current machine with the predefined
     * file system permissions.
     * 
     * @return Returns a default empty Grid proxy file. 
     */
    protected static File getDefaultProxy() {
        // On failure nothing is returned. Both exception types are wrapped in ProxyException and
        // thrown to the caller.
        File file = null;
        
        try {
            file = File.createTempFile("bralatro_", ".proxy");
            // Read and write access is first removed for everyone. It is then granted back to the
            // owner only, so the proxy file is not left readable or writable by other users.
            file.setReadable(false, false);
            file.setWritable(false, false);
            file.setReadable(true, true);
            file.setWritable(true, true);
        } catch (IOException ex) {
            // The constructors that call this method throw ProxyException when the temp file
            // cannot be created.
            throw new ProxyException(ex);
        } catch (SecurityException ex) {
            throw new ProxyException(ex);
        }
        return file;
    }
}
