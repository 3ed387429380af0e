package bralatro.proxy.myproxy;

import bralatro.proxy.ProxyInitializationException;

/**
 * Interface responsible to manage the interface of Myproxy class.
 */
public interface Myproxy {
    
    /**
     * Store a new user credential in the MyProxy server
     * 
     * @throws MyproxyStoreException
     *             Error storing the user credential.
     */
    void store() throws MyproxyStoreException;

    /**
     * Obtain a new proxy credential from the MyProxy server
     * 
     * @throws ProxyInitializationException
     *             Cannot initialize proxy from myproxy server
     */
    void logon() throws ProxyInitializationException;

    /**
     * Obtain a new proxy credential from the MyProxy server with new lifetime
     *
     * @param lifetime
     *            Proxy lifetime
     * @throws ProxyInitializationException
     *             Cannot initialize proxy from myproxy server
     */
    void logon(final long lifetime) throws ProxyInitializationException;
    
    /**
     * Destroy a user credential in the MyProxy server
     * 
     * @throws MyproxyDestroyException
     *            Cannot destroy credential in MyProxy server
     */
    void destroy() throws MyproxyDestroyException;
}
