package bralatro.proxy;

import java.io.File;
import java.io.OutputStream;

/**
 * Interface that defines methods used for manipulating Grid proxies.
 * It works as a wrapper of the underlying gLite libraries used for basic
 * initialization of user's proxies. The general intended use is to extend this class to
 * a class which will provide real functionality according to obtaining the user's
 * credentials or anything else specific to a VO. This is not done in this class
 * because it is restricted to the gLite libraries.
 */
public interface Proxy {
    /**
     * Shows information about the Grid proxy at hand. It writes
     * the output to an arbitrary OutputStream.
     * 
     * @param outputStream The OutputStream to write to.
     */
    void info(OutputStream outputStream);

    /**
     * Deletes a Grid proxy file.
     */
    void delete();

    /**
     * Initializes a Grid proxy with the predefined default lifetime
     * of the Grid proxy.
     */
    void init() throws ProxyInitializationException, VOMSExtensionException;

    /**
     * Initializes a Grid proxy according to the provided user's Grid
     * credentials and the desired VO's VOMS server.
     * 
     * @param lifetime Desired lifetime of the Grid proxy.
     */
    void init(long lifetime) throws ProxyInitializationException, VOMSExtensionException;

    /**
     * Returns the reference to the Grid proxy.
     */
    File getProxy();

    /**
     * Sets the reference to a new Grid proxy.
     * 
     * @param proxy The desired Grid proxy.
     */
    void setProxy(File proxy);

    /**
     * Initializes only the non-VOMS Grid proxy with default lifetime
     * set.
     */
    void initRawProxy() throws ProxyInitializationException;

    /**
     * Initializes only the non-VOMS Grid proxy with the given lifetime
     * set.
     * 
     * @param lifetime The lifetime of the non-VOMS Grid proxy.
     */
    void initRawProxy(long lifetime) throws ProxyInitializationException;

    /**
     * Appends the VOMS extension to an initialized Grid proxy with the default
     * lifetime of the VOMS extension.
     */
    void appendVOMSExtension() throws VOMSExtensionException;

    /**
     * Appends the VOMS extension to an initialized Grid proxy with the given
     * lifetime of the VOMS extension.
     * 
     * @param lifetime The lifetime of the VOMS extension of the Grid proxy.
     */
    void appendVOMSExtension(long lifetime) throws VOMSExtensionException;

    /**
     * Returns the time left to expire of the Grid proxy in seconds.
     */
    long getRemainingTime() throws ProxyException;

    /**
     * Returns the time left to expire of the non-VOMS Grid proxy in seconds.
     */
    long getRawProxyRemainingTime() throws ProxyException;

    /**
     * Checks the validity of the GL proxy according to the predefined default threshold.
     * 
     * @return True if the threshold is not reached; false otherwise.
     */
    boolean isValid();

    /**
     * Checks the validity of the GL proxy according to the given threshold.
     * 
     * @param threshold User defined threshold.
     * @return True if the threshold is not reached; false otherwise.
     */
    boolean isValid(long threshold);

    /**
     * Checks the validity of the non-VOMS GL proxy according to the predefined default threshold.
     * 
     * @return True if the threshold is not reached; false otherwise.
     */
    boolean isRawProxyValid();

    /**
     * Checks the validity of the non-VOMS GL proxy according to the given threshold.
     * 
     * @param threshold User defined threshold.
     * @return True if the threshold is not reached; false otherwise.
     */
    boolean isRawProxyValid(long threshold);
}
