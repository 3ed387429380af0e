package bralatro.proxy;

import bralatro.access.GridUserCredentials;
import bralatro.server.VOMSServer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.glite.voms.VOMSAttribute;
import org.glite.voms.VOMSValidator;
import org.glite.voms.contact.UserCredentials;
import org.glite.voms.contact.VOMSException;
import org.glite.voms.contact.VOMSProxyInit;
import org.glite.voms.contact.VOMSRequestOptions;
import org.glite.voms.contact.VOMSServerInfo;
import org.globus.gsi.GlobusCredential;
import org.globus.gsi.GlobusCredentialException;

/**
 * Proxy implementation built on the gLite VOMS and Globus GSI libraries. The raw proxy and its
 * VOMS extension are stored in the single file held by proxy.
 */
public class GliteProxy extends AbstractProxy {
    private static final Logger log = Logger.getLogger(GliteProxy.class);

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold and
     * default VOMS server, and uses the given proxy file. The default
     * Grid credentials are unset and have to be specified before a
     * Grid proxy is initialized.
     * 
     * @param proxy
     */
    public GliteProxy(File proxy) {
        super(proxy);
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold and
     * the given VOMS server and proxy file. The default Grid credentials
     * are unset and have to be specified before a Grid proxy is initialized.
     * 
     * @param vomsServer
     * @param proxy
     */
    public GliteProxy(VOMSServer vomsServer, File proxy) {
        super(vomsServer, proxy);
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold,
     * the default proxy file and the given user's Grid credentials to be
     * used for initialization. Because the default VOMS server is used,
     * the VO's VOMS server and the appropriate SE and CE should be checked.
     * 
     * @param credentials
     */
    public GliteProxy(GridUserCredentials credentials) {
        super(credentials);
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold and
     * the default proxy file and the given user's Grid credentials.
     * 
     * @param credentials
     * @param vomsServer
     */
    public GliteProxy(GridUserCredentials credentials, VOMSServer vomsServer) {
        super(credentials, vomsServer);
    }

    /**
     * Constructor that creates an empty Grid proxy. It is initialized
     * with the default proxy lifetime, proxy lifetime threshold
     * and the given user's Grid credentials.
     * 
     * @param credentials
     * @param vomsServer
     * @param proxy
     */
    public GliteProxy(GridUserCredentials credentials,
                      VOMSServer          vomsServer,
                      File                proxy) {
        super(credentials, vomsServer, proxy);
    }

    /**
     * Writes the user's credentials into the proxy file, replacing its contents. The lifetime
     * argument is not used in this body.
     */
    @Override
    public void initRawProxy(long lifetime) throws ProxyInitializationException {
        BufferedOutputStream bufferedOutputStream = null;

        try {
            // Throws NullPointerException if no credentials were set, because that exception is
            // not caught here.
            File certificate = credentials.getCertificate();
            File key = credentials.getKey();

            // A missing certificate or key is reported as ProxyInitializationException, with a
            // NullPointerException as its cause.
            if (certificate == null) {
                NullPointerException ex = new NullPointerException("User's certificate file is not set!");
                throw new ProxyInitializationException(ex);
            }

            if (key == null) {
                NullPointerException ex = new NullPointerException("User's key file is not set!");
                throw new ProxyInitializationException(ex);
            }

            // Canonical paths resolve relative paths and symlinks before they are passed to the
            // library.
            UserCredentials userCredentials = UserCredentials.instance(certificate.getCanonicalPath(),
                                                                       key.getCanonicalPath());

            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(proxy));

            userCredentials.save(bufferedOutputStream);

            bufferedOutputStream.flush();

            // The stream is closed only on the success path. If save or flush throws, it stays
            // open.
            if (bufferedOutputStream != null) {
                bufferedOutputStream.close();
            }
        } catch (IOException ex) {
            throw new ProxyInitializationException(ex);
        }
    }

    /**
     * Method that appends the VOMS extension to the initialized
     * Grid proxy.
     * 
     * @param lifetime The desired lifetime of the Grid proxy VOMS extension.
     */
    public final void appendVOMSExtension(long lifetime) throws VOMSExtensionException {
        // Changes the object's stored lifetime, so later init() and isValid() calls see this
        // value.
        this.lifetime = lifetime;

        String path = null;

        try {
            path = proxy.getCanonicalPath();
        } catch (IOException ex) {
            throw new VOMSExtensionException(ex);
        }

        // The proxy file written by initRawProxy is used as both certificate and key. That proxy
        // must therefore exist before this call.
        UserCredentials userCredentials = UserCredentials.instance(path, path);

        VOMSServerInfo server = new VOMSServerInfo();
        server.setHostName(vomsServer.getHost());
        server.setPort(vomsServer.getPort());
        server.setHostDn(vomsServer.getDN());
        server.setVoName(vomsServer.getName());
        server.setAlias(vomsServer.getName());

        VOMSProxyInit vomsProxyInit = VOMSProxyInit.instance(userCredentials);
        // The proxy with the VOMS extension overwrites the same file it was read from.
        vomsProxyInit.setProxyOutputFile(path);
        // The long is narrowed to int. A value above Integer.MAX_VALUE wraps around and becomes
        // negative.
        vomsProxyInit.setProxyLifetime((int) lifetime);
        vomsProxyInit.setProxyType(2);
        vomsProxyInit.setDelegationType(0);
        vomsProxyInit.addVomsServer(server);

        VOMSRequestOptions VOMSOptions = new VOMSRequestOptions();
        VOMSOptions.setLifetime((int) lifetime);
        VOMSOptions.setVoName(vomsServer.getName());

        List proxyOptions = new ArrayList();
        proxyOptions.add(VOMSOptions);

        try {
            vomsProxyInit.getVomsProxy(proxyOptions);
        } catch (VOMSException ex) {
            throw new VOMSExtensionException("VOMS extension failure: " + ex.getMessage(), ex);
        }

        // Success from the library is not enough. The new extension must also outlast the stored
        // threshold, or the call fails.
        if (!isValid()) {
            throw new VOMSExtensionException("VOMS extension failure");
        }
    }

    /**
     * Method that returns the lifetime of the VOMS extension of
     * the Grid proxy.
     */
    public final long getRemainingTime() throws ProxyException {
        // An empty file, which is also the case for a fresh default temp file, has no proxy and
        // gives 0 without parsing.
        if (proxy.length() == 0) {
            return 0;
        }
        
        long time = 0;

        try {
            GlobusCredential globusCredential = new GlobusCredential(proxy.getCanonicalPath());
            // Only the first VOMS attribute in the chain is checked.
            VOMSAttribute vomsAttribute = (VOMSAttribute) VOMSValidator.parse(globusCredential.getCertificateChain())
                    .elementAt(0);
      
            // Milliseconds are converted to whole seconds. For example, 90500 ms left gives 90. An
            // extension that has already expired is clamped to 0 and never goes negative.
            time = (vomsAttribute.getNotAfter().getTime() - System.currentTimeMillis()) / 1000;

            if (time < 0) {
                time = 0;
            }
        } catch (IOException ex) {
            log.warn(ex.getMessage(), ex);
        } catch (ParseException ex) {
            log.warn(ex.getMessage(), ex);
        } catch (GlobusCredentialException ex) {
            log.warn(ex.getMessage(), ex);
        } finally {
            // Read and parse errors are logged and give 0, which callers such as isValid treat as
            // expired.
            return time;
        }
    }
    
    /**
     * Same rules as getRemainingTime, but uses the raw proxy's own time left and not the VOMS
     * attribute's.
     */
    public final long getRawProxyRemainingTime() throws ProxyException {
        if (proxy.length() == 0) {
            return 0;
        }
        
        long time = 0;

        try {
            GlobusCredential globusCredential = new GlobusCredential(proxy.getCanonicalPath());
            time = globusCredential.getTimeLeft();
            
            if (time < 0) {
                time = 0;
            }
        } catch (IOException ex) {
            log.warn(ex.getMessage(), ex);
        } catch (GlobusCredentialException ex) {
            log.warn(ex.getMessage(), ex);
        } finally {
            return time;
        }
    }

    /**
     * Method that shows information about the current Grid proxy file.
     * 
     * @param outputStream The output stream to write to.
     */
    public final void info(OutputStream outputStream) {
        String lineSeparator = System.getProperty("line.separator");
        StringBuilder stringBuilder = new StringBuilder();

        try {
            // Unlike the time lookups, this method reports read and parse errors as ProxyException
            // and does not return partial output.
            GlobusCredential globusCredential = new GlobusCredential(proxy.getAbsolutePath());

            stringBuilder.append("  subject  : ");
            stringBuilder.append(globusCredential.getCertificateChain()[0].getSubjectDN());
            stringBuilder.append(lineSeparator);
            stringBuilder.append("  issuer   : ");
            stringBuilder.append(globusCredential.getCertificateChain()[0].getIssuerDN());
            stringBuilder.append(lineSeparator);
            stringBuilder.append("  identity : ");
            stringBuilder.append(globusCredential.getIdentity());
            stringBuilder.append(lineSeparator);
            stringBuilder.append("  strength : ");
            stringBuilder.append(globusCredential.getStrength());
            stringBuilder.append(" bits");
            stringBuilder.append(lineSeparator);
            stringBuilder.append("  timeleft : ");
            stringBuilder.append(secondsToFormattedTime(globusCredential.getTimeLeft()));
            stringBuilder.append(lineSeparator);

            VOMSAttribute vomsAttribute = (VOMSAttribute) VOMSValidator.parse(globusCredential.getCertificateChain())
                    .stream().findFirst().orElse(null);

            if (vomsAttribute != null) {
                stringBuilder.append("  === VO ");
                stringBuilder.append(vomsAttribute.getVO());
                stringBuilder.append(" extension information ===");
                stringBuilder.append(lineSeparator);
                stringBuilder.append("  VO        : ");
                stringBuilder.append(vomsAttribute.getVO());
                stringBuilder.append(lineSeparator);
                stringBuilder.append("  subject   : ");
                stringBuilder.append(globusCredential.getIdentity());
                stringBuilder.append(lineSeparator);
                stringBuilder.append("  issuer    : ");
                stringBuilder.append(vomsAttribute.getIssuerX509());
                stringBuilder.append(lineSeparator);

                for (Iterator it = vomsAttribute.getFullyQualifiedAttributes().iterator(); it.hasNext();) {
                    stringBuilder.append("  attribute : ");
                    stringBuilder.append(it.next());
                    stringBuilder.append(lineSeparator);
                }

                // Computed the same way as in getRemainingTime: seconds left, clamped at 0.
                long vomsExtensionRemainingTime = (vomsAttribute.getNotAfter().getTime() - System.currentTimeMillis()) / 1000;

                if (vomsExtensionRemainingTime < 0) {
                    vomsExtensionRemainingTime = 0;
                }

                stringBuilder.append("  timeleft  : ");
                stringBuilder.append(secondsToFormattedTime(vomsExtensionRemainingTime));
                stringBuilder.append(lineSeparator);
            }

            // The text is encoded with the platform default charset. The stream is not closed
            // here.
            outputStream.write(stringBuilder.toString().getBytes());
        } catch (IOException ex) {
            throw new ProxyException(ex);
        } catch (GlobusCredentialException ex) {
            throw new ProxyException(ex);
        } catch (ParseException ex) {
            throw new ProxyException(ex);
        }
    }

    /**
     * Method that deletes the Grid proxy file.
     */
    public final void delete() {
        proxy.delete();
    }

    /**
     * Formats seconds as HH:MM:SS with zero padding to two digits. For example, 3725 gives
     * "01:02:05". Hours are not capped, so 360000 gives "100:00:00".
     */
    static String secondsToFormattedTime(long seconds) {
        long hours, minutes, rest, secs;

        hours = seconds / 3600;
        rest = seconds % 3600;
        minutes = (seconds % 3600) / 60;
        secs = rest % 60;

        String time = "";
        time += (hours < 10 ? "0" : "") + hours + ":";
        time += (minutes < 10 ? "0" : "") + minutes + ":";
        time += (secs < 10 ? "0" : "") + secs;
        return time;
    }
}
