/*
 * Stand-in for the gLite VOMS API's UserCredentials (not served by any registry): a certificate
 * chain and its unencrypted private key, loaded from and saved to PEM files with the CANL library
 * that org.italiangrid:voms-api-java uses.
 */
package org.glite.voms.contact;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import eu.emi.security.authn.x509.X509Credential;
import eu.emi.security.authn.x509.impl.CertificateUtils;
import eu.emi.security.authn.x509.impl.CertificateUtils.Encoding;
import eu.emi.security.authn.x509.impl.KeyAndCertCredential;
import eu.emi.security.authn.x509.impl.PEMCredential;

public class UserCredentials {

    final X509Certificate[] chain;
    final PrivateKey key;

    UserCredentials(X509Certificate[] chain, PrivateKey key) {
        this.chain = chain;
        this.key = key;
    }

    /**
     * Loads the certificate chain and key; both names may point at the same file, as for a proxy.
     */
    public static UserCredentials instance(String certificateFile, String keyFile) {
        try {
            PEMCredential credential;
            if (certificateFile.equals(keyFile)) {
                InputStream stream = new FileInputStream(certificateFile);
                try {
                    credential = new PEMCredential(stream, (char[]) null);
                } finally {
                    stream.close();
                }
            } else {
                credential = new PEMCredential(keyFile, certificateFile, null);
            }
            return new UserCredentials(credential.getCertificateChain(), credential.getKey());
        } catch (IOException ex) {
            throw new VOMSException(ex);
        } catch (KeyStoreException ex) {
            throw new VOMSException(ex);
        } catch (CertificateException ex) {
            throw new VOMSException(ex);
        }
    }

    X509Credential toCredential() throws KeyStoreException {
        return new KeyAndCertCredential(key, chain);
    }

    /**
     * Writes the first certificate, the key (PKCS#1, unencrypted) and the rest of the chain, the
     * layout of a Globus proxy file. The stream is left open.
     */
    public void save(OutputStream stream) throws IOException {
        CertificateUtils.saveCertificate(stream, chain[0], Encoding.PEM);
        CertificateUtils.savePrivateKey(stream, key, Encoding.PEM, null, null, true);
        for (int index = 1; index < chain.length; index++) {
            CertificateUtils.saveCertificate(stream, chain[index], Encoding.PEM);
        }
    }
}
