/*
 * Models grid user credentials on top of the login/password pair of UserCredentials: a
 * distinguished name kept in slash-separated form, a virtual organization, and a certificate file,
 * key file and key passphrase. The short constructors chain down to the DN constructor, which
 * takes the VO and certificate path from BralatroDefaultValues and the subject DN from the
 * certificate via readDN. RFC2253toSSLFormat turns the comma-separated RFC 2253 form that readDN
 * returns into the slash form stored here. validateArguments checks the superclass fields first,
 * then the passphrase and the two file fields.
 */
package bralatro.access;

import bralatro.configuration.BralatroDefaultValues;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class GridUserCredentials extends UserCredentials {

    /**
     * Stored in slash form, e.g. /O=Grid/CN=user; stays null when the DN constructor receives null
     * or another constructor is used.
     */
    protected String distinguishedName;
    protected String virtualOrganization;
    protected String passphrase;
    protected File certificate;
    protected File key;

    /**
     * Resolves to the default VO, then the default certificate file, then the DN read from it; a
     * certificate that cannot be read leaves the DN null rather than throwing.
     */
    public GridUserCredentials() {
        this(BralatroDefaultValues.getDefaultVirtualOrganization());
    }

    public GridUserCredentials(String VO) {
        this(BralatroDefaultValues.getDefaultUserCertificate(), VO);
    }

    public GridUserCredentials(File certificate, String VO) {
        this(readDN(certificate), VO);
    }

    /**
     * Login and password are left null here, so super.validateArguments throws unless they are set
     * later through the setters.
     */
    public GridUserCredentials(String DN, String VO) {
        super(null, null);
        if (DN != null) {
            this.distinguishedName = RFC2253toSSLFormat(DN);
        }
        this.virtualOrganization = VO;
    }

    public GridUserCredentials(String login, String password, String VO) {
        super(login, password);
        this.virtualOrganization = VO;
    }

    /**
     * Does not read the certificate, so the DN stays null until setDistinguishedName is called.
     */
    public GridUserCredentials(File certificate, File key, String passphrase, String VO) {
        super(null, null);
        this.certificate = certificate;
        this.key = key;
        this.passphrase = passphrase;
        this.virtualOrganization = VO;
    }

    public String getDistinguishedName() {
        return this.distinguishedName;
    }

    public void setDistinguishedName(String DN) {
        // A leading slash marks a DN already in the stored form and it is kept as given; anything
        // else is treated as RFC 2253 and reversed. A null DN throws NullPointerException here.
        if (DN.startsWith("/")) {
            this.distinguishedName = DN;
        } else {
            this.distinguishedName = RFC2253toSSLFormat(DN);
        }
    }

    public String getVirtualOrganization() {
        return this.virtualOrganization;
    }

    public void setVirtualOrganization(String VO) {
        this.virtualOrganization = VO;
    }

    public File getCertificate() {
        return this.certificate;
    }

    public void setCertificate(File certificate) {
        this.certificate = certificate;
    }

    public File getKey() {
        return this.key;
    }

    public void setKey(File key) {
        this.key = key;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /**
     * Requires super.equals to hold first, so login and password must both be non-null and equal;
     * then DN, VO and passphrase must each be non-null on both sides and equal. Certificate and
     * key are compared with ==, so two distinct File objects naming the same path do not match.
     * Any null among the compared strings gives false.
     */
    public boolean equals(Object object) {
        boolean equals = super.equals(object);

        if (object instanceof GridUserCredentials) {
            GridUserCredentials credentials = (GridUserCredentials) object;

            if (equals) {
                if (this.distinguishedName != null && credentials.distinguishedName != null) {
                    equals &= this.distinguishedName.equals(credentials.distinguishedName);
                } else {
                    equals = false;
                }

                if (equals) {
                    if (this.virtualOrganization != null && credentials.virtualOrganization != null) {
                        equals &= this.virtualOrganization.equals(credentials.virtualOrganization);
                    } else {
                        equals = false;
                    }

                    if (equals) {
                        if (this.passphrase != null && credentials.passphrase != null) {
                            equals &= this.passphrase.equals(credentials.passphrase);
                        } else {
                            equals = false;
                        }

                        if (equals) {
                            equals &= (this.certificate == credentials.certificate);
                            if (equals) {
                                equals &= (this.key == credentials.key);
                            }
                        }
                    }
                }
            }
        } else {
            equals = false;
        }

        return equals;
    }

    /**
     * Mixes only the five grid fields, each null counting as 0; login and password are left out,
     * which still gives equal objects equal hashes because equals requires these five to match.
     */
    public int hashCode() {
        int hash = 3;

        hash = 17 * hash + (distinguishedName != null ? distinguishedName.hashCode() : 0);
        hash = 17 * hash + (virtualOrganization != null ? virtualOrganization.hashCode() : 0);
        hash = 17 * hash + (passphrase != null ? passphrase.hashCode() : 0);
        hash = 17 * hash + (certificate != null ? certificate.hashCode() : 0);
        hash = 17 * hash + (key != null ? key.hashCode() : 0);
        return hash;
    }

    /**
     * Splits on every comma and appends the parts in reverse order, each prefixed by a slash:
     * CN=user,O=Grid,C=NL becomes /C=NL/O=Grid/CN=user. Spaces after a comma stay inside the part
     * that follows it.
     */
    static String RFC2253toSSLFormat(String dn) {
        String[] attributes = dn.split(",");
        StringBuilder sslFormat = new StringBuilder();

        int index = attributes.length;
        // Pre-decrement starts at the last attribute and stops after index 0.
        while (--index > -1) {
            sslFormat.append("/");
            sslFormat.append(attributes[index]);
        }
        return sslFormat.toString();
    }
    
    /**
     * Throws for the first missing item in the order login, password, passphrase, certificate,
     * key; DN and VO are not checked.
     */
    public void validateArguments() throws NullPointerException {
        super.validateArguments();
            
        if (this.passphrase == null) {
            throw new NullPointerException("User's key passphrase is not set!");
        }
        if (this.certificate == null) {
            throw new NullPointerException("User's certificate file is not set!");
        }
        if (this.key == null) {
            throw new NullPointerException("User's key file is not set!");
        }
    }

    /**
     * Joins the directory's absolute path with the file name before reading.
     */
    public static String readDN(File certDir, String certFileName) {
        return readDN(new File(certDir.getAbsolutePath(), certFileName));
    }

    /**
     * Returns the certificate subject in RFC 2253 form, or null when the file is missing,
     * unreadable or does not parse as X.509.
     */
    public static String readDN(File cert) {
        String newLine = System.getProperty("line.separator");

        try {

            StringBuilder output = new StringBuilder();
            BufferedReader input = new BufferedReader(new FileReader(cert));
    
            boolean beginCertificate = false;

            String line = null;
            while ((line = input.readLine()) != null) {
                // Lines before the first one starting with a dash, such as text ahead of a PEM
                // header, are dropped; that line and every later one are kept.
                if (line.startsWith("-")) {
                    beginCertificate = true;
                }

                if (beginCertificate) {
                    output.append(line);
                    output.append(newLine);
                }
            }
            if (input != null) {
                input.close();
            }

            // The kept PEM text is turned back into bytes so CertificateFactory can parse it from
            // a stream.
            InputStream stream = new ByteArrayInputStream(output.toString().getBytes());

            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate) factory.generateCertificate(stream);
            stream.close();

            // getName with RFC2253 yields comma-separated attributes, the form RFC2253toSSLFormat
            // expects when the DN constructor stores the result.
            return certificate.getSubjectX500Principal().getName("RFC2253");
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (CertificateException e) {
            return null;
        }
    }
}
