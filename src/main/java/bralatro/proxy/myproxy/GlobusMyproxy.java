package bralatro.proxy.myproxy;

import bralatro.access.GridUserCredentials;
import bralatro.configuration.BralatroDefaultValues;
import bralatro.proxy.AbstractProxy;
import bralatro.proxy.GliteProxy;
import bralatro.proxy.ProxyInitializationException;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;

import org.apache.log4j.Logger;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.globus.gsi.CertUtil;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.GlobusCredentialException;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.X509Credential;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.globus.gsi.gssapi.GlobusGSSCredentialImpl;
import org.globus.myproxy.GetParams;
import org.globus.myproxy.InitParams;
import org.globus.myproxy.MyProxy;
import org.globus.myproxy.MyProxyException;
import org.gridforum.jgss.ExtendedGSSCredential;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;

/**
 * Class responsable to manage the management of credentials stored in Myproxy
 * server.
 * 
 * @see GliteProxy
 */
public class GlobusMyproxy extends GliteProxy implements Myproxy {

    /**
     * Logger class
     */
    private static final Logger log = Logger.getLogger(GlobusMyproxy.class);

    /**
     * Key length in bits
     */
    public static final int BITS = 2048;

    /**
     * MyProxy server
     */
    private MyproxyServer myproxyServer;
    
    /**
     * Default store lifetime
     */
    private long storeLifetime;

    /**
     * Used for proxy authentication method
     */
    private boolean authByProxy = false;
    
    /**
     * GlobusMyproxy base constructor
     * 
     * @param proxy
     *            Proxy file to authenticate to Myproxy server
     */
    public GlobusMyproxy(final File proxy) {
        this(MyproxyServer.getDefaultMyproxyServer(), proxy);
    }

    /**
     * GlobusMyproxy base constructor to create with user proxy
     * 
     * @param myproxyServer
     *            MyProxy server to store or obtain a new credential
     * @param proxy
     *            Proxy file to authenticate to Myproxy server
     */
    public GlobusMyproxy(final MyproxyServer myproxyServer, final File proxy) {
        this(myproxyServer, VOMSServer.getDefaultVOMSServer(), proxy);
    }
    
    /**
     * GlobusMyproxy base constructor to create with user proxy
     * 
     * @param myproxyServer
     *            MyProxy server to store or obtain a new credential
     * @param vomsServer
     *            VOMS Server to manage extended proxy
     * @param proxy
     *            Proxy file to authenticate to Myproxy server
     */
    public GlobusMyproxy(final MyproxyServer myproxyServer, final VOMSServer vomsServer, final File proxy) {
        // Passing null credentials is what makes this the proxy-authentication path. The flag must
        // be set after the delegated constructor returns, because that constructor leaves it
        // false.
        this(null, myproxyServer, vomsServer, proxy);
        // With this flag set, logon never reads credentials, but store and destroy still
        // dereference them and would throw a NullPointerException that is not wrapped.
        this.authByProxy = true;
    }

    /**
     * GlobusMyproxy base constructor
     * 
     * @param credentials
     *            User credentials to authenticate in store and obtain MyProxy
     *            credential
     */
    public GlobusMyproxy(final GridUserCredentials credentials) {
        this(credentials, MyproxyServer.getDefaultMyproxyServer());
    }

    /**
     * GlobusMyproxy base constructor
     * 
     * @param credentials
     *            User credentials to authenticate in store or obtain MyProxy
     *            credential
     * @param myproxyServer
     *            MyProxy server to store or obtain a new credential
     */
    public GlobusMyproxy(final GridUserCredentials credentials, final MyproxyServer myproxyServer) {
        this(credentials, myproxyServer, VOMSServer.getDefaultVOMSServer());
    }

    /**
     * GlobusMyproxy base constructor
     * 
     * @param credentials
     *            User credentials to authenticate in store or obtain MyProxy
     *            credential
     * @param myproxyServer
     *            MyProxy server to store or obtain a new credential
     * @param vomsServer
     *            VOMS Server to manage extended proxy
     */
    public GlobusMyproxy(final GridUserCredentials credentials, final MyproxyServer myproxyServer,
            final VOMSServer vomsServer) {
        this(credentials, myproxyServer, vomsServer, AbstractProxy.getDefaultProxy());
    }
    
    /**
     * GlobusMyproxy base constructor
     * 
     * @param credentials
     *            User credentials to authenticate in store or obtain MyProxy
     *            credential
     * @param myproxyServer
     *            MyProxy server to store or obtain a new credential
     * @param vomsServer
     *            VOMS Server to manage extended proxy
     * @param proxy
     *            Proxy file path to write the new obtain credential.
     */
    public GlobusMyproxy(final GridUserCredentials credentials, final MyproxyServer myproxyServer,
            final VOMSServer vomsServer, final File proxy) {
        super(credentials, vomsServer, proxy);
        this.myproxyServer = myproxyServer;
        this.storeLifetime = BralatroDefaultValues.getDefaultMyproxyServerStoreLifetime();
        // The provider is registered on every construction. Security.addProvider returns -1 and
        // changes nothing when a provider with that name is already installed, so repeated
        // construction is harmless.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Get MyProxy server
     * 
     * @return MyProxy server
     */
    public MyproxyServer getMyproxyServer() {
        return myproxyServer;
    }

    /**
     * Set MyProxy server
     * 
     * @param myproxyServer
     *            MyProxy server to set
     */
    public void setMyproxyServer(final MyproxyServer myproxyServer) {
        this.myproxyServer = myproxyServer;
    }

    /**
     * Get default store lifetime
     * @return default store lifetime
     */
    public long getStoreLifetime() {
        return storeLifetime;
    }
    
    /**
     * Set default store lifetime
     * @param storeLifetime
     *              Lifetime to set
     */
    public void setStoreLifetime(final long storeLifetime) {
        this.storeLifetime = storeLifetime;
    }
    
    @Override
    public void initRawProxy(final long lifetime) throws ProxyInitializationException {
        // The lifetime is recorded first so that a later no-argument logon reuses it.
        this.lifetime = lifetime;
        this.logon(lifetime);
    }

    @Override
    public void store() throws MyproxyStoreException {
        
        try {
            this.credentials.validateArguments();
        } catch (NullPointerException ex) {
            throw new MyproxyStoreException(ex);
        }
        
        // Initialize the credentials in the form required by the upload method
        final String password = this.credentials.getPassword();
        final String passphrase = this.credentials.getPassphrase();
        final File certificate = this.credentials.getCertificate();
        final File key = this.credentials.getKey();
        final String host = this.myproxyServer.getHost();
        final int port = this.myproxyServer.getPort();

        final MyProxy server = new MyProxy(host, port);

        X509Certificate[] certificates = null;
        PrivateKey privateKey = null;
        try {
            OpenSSLKey sslKey = new BouncyCastleOpenSSLKey(key.getCanonicalPath());
            if (sslKey.isEncrypted()) {
                sslKey.decrypt(passphrase);
            }
            privateKey = sslKey.getPrivateKey();
            
            certificates = CertUtil.loadCertificates(certificate.getCanonicalPath());
            BouncyCastleCertProcessingFactory factorybc = BouncyCastleCertProcessingFactory.getDefault();
            // The proxy is signed with the user's long-term key. Its lifetime is storeLifetime
            // cast to int, so values above Integer.MAX_VALUE wrap around. The final argument
            // selects the Globus proxy type passed to the factory.
            GlobusCredential globusCredential = factorybc.createCredential(certificates, privateKey, BITS, (int) storeLifetime, 10);
            GSSCredential gssCredential = new GlobusGSSCredentialImpl(new X509Credential(globusCredential.getPrivateKey(), globusCredential.getCertificateChain()), GSSCredential.INITIATE_AND_ACCEPT);
            
            final InitParams parameters = new InitParams();
            // INFO MyProxy uses the password from the parameters instead from
            // the
            // proxy
            if (password != null && !password.isEmpty()) {
                parameters.setPassphrase(password);
            }

            // The stored lifetime follows the remaining lifetime of the freshly created proxy, so
            // setStoreLifetime is what actually bounds how long the server keeps the credential.
            parameters.setLifetime(gssCredential.getRemainingLifetime());
            parameters.setCredentialDescription("Credential retrieved from MyProxy server");

            // Use 'OR' depending of the method
            if (this.credentials.getLogin() != null) {
                parameters.setUserName(this.credentials.getLogin());
                log.info("Trying to store credential on " + host + ":" + port + " for username='"
                        + parameters.getUserName());
            } else if (this.credentials.getDistinguishedName() != null) {
                parameters.setUserName(this.credentials.getDistinguishedName());
                log.info("Trying to store credential on " + host + ":" + port + " for dn='"
                        + parameters.getUserName());
            } else {
                // This exception is thrown inside the try block, but it is not among the caught
                // types, so it passes straight to the caller.
                NullPointerException ex = new NullPointerException("User login or DN is not set");
                throw new MyproxyStoreException(ex);
            }

            // Store
            server.put(gssCredential, parameters);
        } catch (IllegalArgumentException ex) {
            throw new MyproxyStoreException(ex);
        } catch (IOException ex) {
            throw new MyproxyStoreException(ex);
        } catch (GeneralSecurityException ex) {
            throw new MyproxyStoreException(ex);
        } catch (GSSException ex) {
            throw new MyproxyStoreException(ex);
        } catch (MyProxyException ex) {
            throw new MyproxyStoreException(ex);
        }
    }

    /**
     * {@inheritDoc}
     * Uses the current lifetime.
     */
    @Override
    public void logon() throws ProxyInitializationException {
        // This reuses the lifetime from the last initRawProxy or logon call, or the value set by
        // the superclass if neither has run.
        this.logon(this.lifetime);
    }
    
    @Override
    public void logon(final long lifetime) throws ProxyInitializationException {

        this.lifetime = lifetime;
        
        final String host = this.myproxyServer.getHost();
        final int port = this.myproxyServer.getPort();

        // Get
        final MyProxy server = new MyProxy(host, port);

        GSSCredential gssCredential = null;

        // INFO Here it is the lifetime of the proxy obtained from Myproxy
        // server,
        // not the credential store in Myproxy server
        final GetParams params = new GetParams();
        // The long lifetime is cast to int for the protocol, so values beyond the int range wrap
        // around.
        params.setLifetime((int) lifetime);

        try {
            
            // Authenticate by login or DN
            if (!authByProxy) {
                
                String login = this.credentials.getLogin();
                String password = null;
                
                // A null or empty password leaves the passphrase unset, and the server then
                // decides whether the request is allowed.
                if (this.credentials.getPassword() != null && !this.credentials.getPassword().isEmpty()) {
                    password = this.credentials.getPassword();
                }
                
                if (login == null) {
                    login = this.credentials.getDistinguishedName();
                    if (login == null) {
                        NullPointerException ex = new NullPointerException("User login or DN is not set");
                        throw new ProxyInitializationException(ex);
                    } else {
                        log.info("Trying to obtain credential from " + host + ":" + port + " for dn='" + login
                                + "' with lifetime=" + lifetime);
                    }
                } else {
                    log.info("Trying to obtain credential from " + host + ":" + port + " for username='" + login
                            + "' with lifetime=" + lifetime);
                }
    
                // INFO MyProxy uses the password from the parameters instead from
                // the proxy
                params.setUserName(login);
                if (password != null) {
                    params.setPassphrase(password);
                }
                
                // A null credential makes MyProxy authenticate anonymously, relying only on the
                // username and passphrase.
                gssCredential = server.get(null, params);
            } else {
                // Authenticate by proxy
                // Obtain DN from proxy
                GlobusCredential globusCredential = new GlobusCredential(this.proxy.getCanonicalPath());
                // The proxy file is parsed a second time here only to derive the username. The
                // MyProxy entry must be stored under this same slash-joined DN for the lookup to
                // match.
                String userDN = getUserDistinguishedName(proxy);
                params.setUserName(userDN);
                
                GSSCredential oldGSSCredential = new GlobusGSSCredentialImpl(new X509Credential(globusCredential.getPrivateKey(), globusCredential.getCertificateChain()), GSSCredential.INITIATE_ONLY);
                gssCredential = server.get(oldGSSCredential, params);
            }
        } catch (IOException ex) {
            throw new ProxyInitializationException(ex);
        } catch (GlobusCredentialException ex) {
            throw new ProxyInitializationException(ex);
        } catch (GSSException ex) {
            throw new ProxyInitializationException(ex);
        } catch (MyProxyException ex) {
            throw new ProxyInitializationException(ex);
        } catch (IllegalArgumentException ex) {
            throw new ProxyInitializationException(ex);
        }

        // This runs only after a successful get, because every failure above throws first. The
        // proxy file is overwritten in place.
        this.saveCredential(gssCredential);
    }

    /**
     * Get user distinguished name from proxy
     * @param proxy
     *              proxy file
     * @return distinguished name
     * @throws IOException
     *              Any error retrieve certificate from proxy
     * @throws GlobusCredentialException
     *              Any error retrieve certificate from proxy
     */
    private static String getUserDistinguishedName(final File proxy) throws IOException, GlobusCredentialException {
        GlobusCredential globusCredential = new GlobusCredential(proxy.getCanonicalPath());
        // The subject is read from the first certificate in the chain, which is the proxy's own
        // certificate, so it still carries the proxy name components that are removed below.
        String proxySubject = globusCredential.getCertificateChain()[0].getSubjectDN().toString();

        // Remove proxy intermediaries, it is considered "/proxy"
        String[] subjectItems = proxySubject.split(",");
        StringBuilder userDN = new StringBuilder();
        for (int i = 0; i < subjectItems.length; i++) {
            // Components are scanned in the order toString returns them. The first component
            // containing "proxy" becomes empty and ends the loop, so nothing after it is kept. A
            // subject with no such component keeps every component, each prefixed with "/".
            String item = subjectItems[i].contains("proxy") ? "" : subjectItems[i];
            if (item.isEmpty()) {
                break;
            }

            userDN.append("/");
            userDN.append(item);
        }
        
        return userDN.toString();
    }
    
    @Override
    public void destroy() throws MyproxyDestroyException {
        
        try {
            this.credentials.validateArguments();
        } catch (NullPointerException ex) {
            throw new MyproxyDestroyException(ex);
        }
        
        // Initialize the credentials in the form required by the upload method
        final String login = this.credentials.getLogin();
        final String password = this.credentials.getPassword();
        final String passphrase = this.credentials.getPassphrase();
        final File certificate = this.credentials.getCertificate();
        final File key = this.credentials.getKey();
        final String host = this.myproxyServer.getHost();
        final int port = this.myproxyServer.getPort();

        final MyProxy server = new MyProxy(host, port);

        X509Certificate[] certificates = null;
        PrivateKey privateKey = null;

        try {

            OpenSSLKey sslKey = new BouncyCastleOpenSSLKey(key.getCanonicalPath());
            if (sslKey.isEncrypted()) {
                sslKey.decrypt(passphrase);
            }

            privateKey = sslKey.getPrivateKey();
            certificates = CertUtil.loadCertificates(certificate.getCanonicalPath());
            // No new proxy is created here. The long-term certificate and key themselves
            // authenticate the destroy request.
            GlobusCredential globusCredential = new GlobusCredential(privateKey, certificates);
            GSSCredential gssCredential = new GlobusGSSCredentialImpl(new X509Credential(globusCredential.getPrivateKey(), globusCredential.getCertificateChain()), GSSCredential.INITIATE_ONLY);

            // Only the login is used as the username. Entries that were stored under a DN need the
            // login to hold that DN.
            log.info("Trying to destroy credential on " + host + ":" + port + " for username='" + login);
            server.destroy(gssCredential, login, password);
        } catch (IOException ex) {
            throw new MyproxyDestroyException(ex);
        } catch (GeneralSecurityException ex) {
            throw new MyproxyDestroyException(ex);
        } catch (GSSException ex) {
            throw new MyproxyDestroyException(ex);
        } catch (MyProxyException ex) {
            throw new MyproxyDestroyException(ex);
        }
    }

    /**
     * Procedure to handle and save the new proxy
     * 
     * @param credential
     *            Proxy credential
     * @throws ProxyInitializationException
     *             Errors to write file
     * @see ProxyInitializationException
     */
    private void saveCredential(final GSSCredential credential) throws ProxyInitializationException {

        BufferedOutputStream stream = null;

        // The cast assumes the MyProxy library returns a credential that implements
        // ExtendedGSSCredential. Any other type throws ClassCastException, which is not wrapped.
        ExtendedGSSCredential extendedCredential = (ExtendedGSSCredential) credential;

        try {
            // Opaque export gives the PEM proxy format that the proxy file and the
            // GlobusCredential constructor read back.
            byte[] data = extendedCredential.export(ExtendedGSSCredential.IMPEXP_OPAQUE);
            stream = new BufferedOutputStream(new FileOutputStream(this.proxy.getCanonicalPath()));
            stream.write(data);
            stream.flush();

            // The close happens only on the success path. If the write or flush fails, the stream
            // is left open.
            if (stream != null) {
                stream.close();
            }
        } catch (GSSException ex) {
            throw new ProxyInitializationException(ex);
        } catch (IOException ex) {
            throw new ProxyInitializationException(ex);
        }
    }
}
