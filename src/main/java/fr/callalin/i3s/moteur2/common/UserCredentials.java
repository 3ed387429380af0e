/*
 * Holds grid credentials (login, password, VO, myproxy host and port) and reads the certificate
 * subject DN from a PEM file during construction. The shorter constructors fill in defaults in
 * turn: a null password, the login from user.name, the VO "biomed", the .globus directory under
 * the user's home and the file usercert.pem, so every constructor ends in the five-argument one.
 */
package fr.callalin.i3s.moteur2.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;
import javax.swing.JOptionPane;

import jigsaw.ws.Header;

/**
 * Jigsaw credentials: certificate DN, VO, login, password and myproxy server.
 */ 
@Deprecated
public class UserCredentials implements Serializable {
    /**
     * Computed once at class load from the user.home property.
     */
    public static final String GLOBUS_DIR = System.getProperty("user.home") + File.separator + ".globus";

    private String dn, vo;                                      // vo: storage/execution info for jigsaw
    private String login;
    private String password;
    private String myproxyServerName;
    /**
     * No constructor sets the myproxy port or name, so the port is 0 and the name null until their
     * setters are called.
     */
    private int myproxyServerPort;                    
    
    public UserCredentials() {
        this(null);
    }

    public UserCredentials(String password) {
        this(System.getProperty("user.name"), password);
    }

    public UserCredentials(String login, String password) {
        this(login, password, "biomed");
    }

    public UserCredentials(String login, String password, String vo) {
        this(login, password, vo, new File(GLOBUS_DIR));
    }

    public UserCredentials(String login, String password, String vo, File directory) {
        this(login, password, vo, directory, "usercert.pem");
    }

    public UserCredentials(String login, String password, String vo, File directory, String filename) {
        this.vo = vo;               
        this.login = login;
        this.password = password;
        File file = new File(directory, filename);
        
        // Any failure leaves dn null: a missing file is ignored silently, while read errors and
        // certificate format errors are shown in a Swing error dialog.
        try {
            // open target file following deletion: delete on JVM exit
            File temporal = File.createTempFile("cert", null);
            // The filtered copy goes to a temporary file that is deleted when the JVM exits, and
            // that file is then parsed as X.509.
            temporal.deleteOnExit();
            PrintWriter output = new PrintWriter(new BufferedWriter(new FileWriter(temporal)));
            
            // open certificate and read from "-----BEGIN CERTIFICATE-----" ...
            BufferedReader input = new BufferedReader(new FileReader(file));
            boolean beginCertificate = false;
            String line = null;
            while ((line = input.readLine()) != null) {
                // Copying starts at the first line that begins with a dash, which drops any text
                // before the PEM header; after that, every line is kept.
                if (line.startsWith("-")) beginCertificate = true;
                if (beginCertificate) {
                    output.append(line);
                    output.append("\n");
                }
            }
            
            // complete X509 parsing
            output.flush();
            input.close();
            output.close();

            InputStream stream = new FileInputStream(temporal);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            X509Certificate certificate = (X509Certificate)factory.generateCertificate(stream);
            stream.close();

            // The DN is stored in RFC 2253 form, the comma-separated string that X500Principal
            // produces for that format.
            this.dn = certificate.getSubjectX500Principal().getName(X500Principal.RFC2253);
        }
        catch (java.io.FileNotFoundException exc) {
        }
        catch (IOException exc) {
            JOptionPane.showMessageDialog(null, exc.getMessage(), "Certificate file IO error", JOptionPane.ERROR_MESSAGE);
        }
        catch (CertificateException exc) {
            JOptionPane.showMessageDialog(null, exc.getMessage(), "Certificate file format error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public String getDn() {
        return dn;
    }
    
    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }
    
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    
    public String getVo() {
        return vo;
    }

    public int getMyproxyServerPort() {
        return myproxyServerPort;
    }

    public String getMyproxyServerName() {
        return myproxyServerName;
    }

    public void setDn(String dn) {
        this.dn = dn;
    }

    public void setVo(String vo) {
        this.vo = vo;
    }
    
    public void setMyproxyServerName(String myproxyServerName) {
        this.myproxyServerName = myproxyServerName;
    }

    public void setMyproxyServerPort(int myproxyServerPort) {
        this.myproxyServerPort = myproxyServerPort;
    }
    
    /**
     * The SOAP header carries only the DN as its text, which is null when no certificate was read.
     */
    public Header toSOAPHeader() {
        Header header = new Header();
        header.setText(dn);
        return header;
    }
}
