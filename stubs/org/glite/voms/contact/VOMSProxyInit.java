/*
 * Stand-in for the gLite VOMS API's VOMSProxyInit (not served by any registry): asks the VOMS
 * servers for attribute certificates with org.italiangrid:voms-api-java's client, then signs a
 * proxy carrying them with the CANL library and writes it to the output file.
 */
package org.glite.voms.contact;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bouncycastle.asn1.x509.AttributeCertificate;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.italiangrid.voms.request.VOMSACRequest;
import org.italiangrid.voms.request.VOMSErrorMessage;
import org.italiangrid.voms.request.VOMSRequestListener;
import org.italiangrid.voms.request.VOMSServerInfoStore;
import org.italiangrid.voms.request.VOMSWarningMessage;
import org.italiangrid.voms.request.impl.DefaultVOMSACRequest;
import org.italiangrid.voms.request.impl.DefaultVOMSACService;
import org.italiangrid.voms.request.impl.DefaultVOMSServerInfo;
import org.italiangrid.voms.util.CertificateValidatorBuilder;

import eu.emi.security.authn.x509.X509CertChainValidatorExt;
import eu.emi.security.authn.x509.proxy.ProxyCertificate;
import eu.emi.security.authn.x509.proxy.ProxyCertificateOptions;
import eu.emi.security.authn.x509.proxy.ProxyGenerator;
import eu.emi.security.authn.x509.proxy.ProxyType;

public class VOMSProxyInit {

    /** Proxy types: 2 legacy Globus proxy, 3 draft RFC proxy, anything else RFC 3820. */
    private static final int LEGACY_PROXY = 2;
    private static final int DRAFT_RFC_PROXY = 3;
    /** Delegation type 2 makes a limited proxy, others a full one. */
    private static final int LIMITED_DELEGATION = 2;

    private final UserCredentials credentials;
    private final List<VOMSServerInfo> servers = new ArrayList<VOMSServerInfo>();
    private String proxyOutputFile;
    private int proxyLifetime = 12 * 3600;
    private int proxyType = LEGACY_PROXY;
    private int delegationType;

    private VOMSProxyInit(UserCredentials credentials) {
        this.credentials = credentials;
    }

    public static VOMSProxyInit instance(UserCredentials credentials) {
        return new VOMSProxyInit(credentials);
    }

    public void setProxyOutputFile(String proxyOutputFile) {
        this.proxyOutputFile = proxyOutputFile;
    }

    public void setProxyLifetime(int proxyLifetime) {
        this.proxyLifetime = proxyLifetime;
    }

    public void setProxyType(int proxyType) {
        this.proxyType = proxyType;
    }

    public void setDelegationType(int delegationType) {
        this.delegationType = delegationType;
    }

    public void addVomsServer(VOMSServerInfo server) {
        servers.add(server);
    }

    /**
     * Gets one attribute certificate per request (from the server of the request's VO) and returns
     * the new proxy, also written to the output file when one is set.
     */
    public UserCredentials getVomsProxy(List options) {
        try {
            String caDirectory = System.getProperty("X509_CERT_DIR", System.getenv("X509_CERT_DIR") != null
                    ? System.getenv("X509_CERT_DIR") : "/etc/grid-security/certificates");
            X509CertChainValidatorExt validator = CertificateValidatorBuilder.buildCertificateValidator(caDirectory);
            List<AttributeCertificate> certificates = new ArrayList<AttributeCertificate>();
            try {
                for (Object option : options) {
                    certificates.add(request(validator, (VOMSRequestOptions) option));
                }
            } finally {
                validator.dispose();
            }

            ProxyCertificateOptions proxyOptions = new ProxyCertificateOptions(credentials.chain);
            proxyOptions.setType(proxyType == LEGACY_PROXY ? ProxyType.LEGACY
                    : proxyType == DRAFT_RFC_PROXY ? ProxyType.DRAFT_RFC : ProxyType.RFC3820);
            proxyOptions.setLifetime(proxyLifetime);
            proxyOptions.setLimited(delegationType == LIMITED_DELEGATION);
            // the proxy may sign the proxies delegated from it (e.g. to a GridFTP server)
            proxyOptions.setProxyKeyUsageMask(ProxyCertificateOptions.DEFAULT_KEY_USAGE | KeyUsage.keyCertSign);
            proxyOptions.setAttributeCertificates(certificates.toArray(new AttributeCertificate[0]));
            ProxyCertificate proxy = ProxyGenerator.generate(proxyOptions, credentials.key);

            UserCredentials result = new UserCredentials(proxy.getCertificateChain(), proxy.getPrivateKey());
            if (proxyOutputFile != null) {
                OutputStream stream = new FileOutputStream(proxyOutputFile);
                try {
                    result.save(stream);
                } finally {
                    stream.close();
                }
            }
            return result;
        } catch (IOException ex) {
            throw new VOMSException(ex);
        } catch (GeneralSecurityException ex) {
            throw new VOMSException(ex);
        }
    }

    private AttributeCertificate request(X509CertChainValidatorExt validator, VOMSRequestOptions option)
            throws GeneralSecurityException {
        final Set<org.italiangrid.voms.request.VOMSServerInfo> known =
                new HashSet<org.italiangrid.voms.request.VOMSServerInfo>();
        for (VOMSServerInfo server : servers) {
            if (server.voName != null && server.voName.equals(option.voName)) {
                DefaultVOMSServerInfo info = new DefaultVOMSServerInfo();
                info.setURL(URI.create("voms://" + server.hostName + ":" + server.port));
                info.setVoName(server.voName);
                info.setAlias(server.alias);
                info.setVOMSServerDN(server.hostDn);
                known.add(info);
            }
        }
        if (known.isEmpty()) {
            throw new VOMSException("No VOMS server known for VO " + option.voName);
        }

        final StringBuilder failures = new StringBuilder();
        DefaultVOMSACService service = new DefaultVOMSACService.Builder(validator)
                .serverInfoStore(new VOMSServerInfoStore() {
                    public Set<org.italiangrid.voms.request.VOMSServerInfo> getVOMSServerInfo(String vo) {
                        return known;
                    }

                    public Set<org.italiangrid.voms.request.VOMSServerInfo> getVOMSServerInfo() {
                        return known;
                    }

                    public void addVOMSServerInfo(org.italiangrid.voms.request.VOMSServerInfo info) {
                        known.add(info);
                    }
                })
                .requestListener(new VOMSRequestListener() {
                    public void notifyVOMSRequestStart(VOMSACRequest request, org.italiangrid.voms.request.VOMSServerInfo si) {
                    }

                    public void notifyVOMSRequestSuccess(VOMSACRequest request, org.italiangrid.voms.request.VOMSServerInfo si) {
                    }

                    public void notifyVOMSRequestFailure(VOMSACRequest request, org.italiangrid.voms.request.VOMSServerInfo si,
                            Throwable error) {
                        failures.append(' ').append(si.getURL()).append(": ").append(error.getMessage());
                    }

                    public void notifyErrorsInVOMSReponse(VOMSACRequest request, org.italiangrid.voms.request.VOMSServerInfo si,
                            VOMSErrorMessage[] errors) {
                        for (VOMSErrorMessage error : errors) {
                            failures.append(' ').append(error);
                        }
                    }

                    public void notifyWarningsInVOMSResponse(VOMSACRequest request,
                            org.italiangrid.voms.request.VOMSServerInfo si, VOMSWarningMessage[] warnings) {
                    }
                })
                .build();

        DefaultVOMSACRequest request = new DefaultVOMSACRequest.Builder(option.voName)
                .fqans(Collections.singletonList("/" + option.voName)).lifetime(option.lifetime).build();
        AttributeCertificate certificate;
        try {
            certificate = service.getVOMSAttributeCertificate(credentials.toCredential(), request);
        } catch (RuntimeException ex) {
            throw new VOMSException("No attribute certificate for VO " + option.voName + ":" + failures + " " + ex.getMessage());
        }
        if (certificate == null) {
            throw new VOMSException("No attribute certificate for VO " + option.voName + ":" + failures);
        }
        return certificate;
    }
}
