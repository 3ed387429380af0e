/*
 * Shows a modal-style dialog for editing grid authentication settings: authentication mode, user
 * DN, login and password, certificate passphrase, VO, VOMS server and MyProxy server. The
 * constructor fills the fields from ClientPreferences and from the owning WorkflowFrame.
 * updateData copies the field values into the credentials, MyProxy server and VOMS server objects
 * returned by that frame's getters. The save, test-retrieval and create-proxy handlers each call
 * updateData first. Save then writes preferences, test retrieval runs GlobusMyproxy.init, and
 * create runs GlobusMyproxy.store. Key-release and combo-box handlers recompute which proxy
 * buttons are enabled, and the validCert flag set by setDN decides whether save takes the
 * certificate path from certFileLabel.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.preferences.ClientPreferences;

import bralatro.access.GridUserCredentials;
import bralatro.proxy.ProxyInitializationException;
import bralatro.proxy.VOMSExtensionException;
import bralatro.proxy.myproxy.GlobusMyproxy;
import bralatro.proxy.myproxy.MyproxyStoreException;
import bralatro.server.MyproxyServer;
import bralatro.server.VOMSServer;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Holds no copies of the settings it edits. Every value is read from the Swing components and
 * handed to the objects returned by the WorkflowFrame getters, so the frame passed in must stay
 * usable for the dialog's whole life.
 */
public class MyProxyFrame extends JDialog {

    /** workflow frame containing parameters to update (avoiding global scope for parameters) */
    private WorkflowFrame frame;
    
	/** Creates new form MyProxyFrame */
    public MyProxyFrame(WorkflowFrame frame) {
    	// The frame is stored first because the constructor itself reads its credentials, and
    	// every action handler later goes back to it.
    	this.frame = frame;
		ClientPreferences prefs = ClientPreferences.getPreferences();
        
        // All components are created inside initComponents, so it must run before any field below
        // is touched, or those accesses would hit null references.
        initComponents();
        this.setTitle("Grid authentication parameters");
        
        // A preferred certificate file that exists and is readable is parsed by setDN, which also
        // sets validCert. Otherwise validCert keeps its false initial value and the save handler
        // keeps the preference paths.
        File cert = prefs.getUserCertFile();
        if(cert.exists() && cert.canRead()) {
        	setDN(cert);
        }
        else {
        	// The frame may have no credentials yet, so the DN is copied only when an object is
        	// returned.
        	GridUserCredentials credentials = frame.getUserCredentials();
        	if(credentials != null)
        		this.dnTextField.setText(credentials.getDistinguishedName());
        	// Grey italic HTML is shown. It is never read back as a path, because validCert stays
        	// false on this branch.
        	this.certFileLabel.setText("<html><i><font color=\"#666666\">No certificate file found</i></html>");
        }
        
        // The DN controls start disabled because authComboBox opens on index 0, the login /
        // password mode. authComboBoxActionPerformed toggles them later.
        this.dnLabel.setEnabled(false);
        this.dnTextField.setEnabled(false);
        
        //voms server parameters
        String vo = prefs.getVomsServer().getName();
        // voComboBox is editable, so setSelectedItem may set a name that is not among the preset
        // entries.
        this.voComboBox.setSelectedItem(vo);
        // When the selection after setSelectedItem does not equal the stored VO name, the name is
        // inserted at index 0 and selected, so it appears first in the list.
        if(!this.voComboBox.getSelectedItem().equals(vo)) {
        	this.voComboBox.insertItemAt(vo, 0);
        	this.voComboBox.setSelectedIndex(0);
        }
        this.vomsServerTextField.setText(prefs.getVomsServer().getHost());
        // The port from preferences replaces the 15000 default set in initComponents.
        this.vomsServerSpinner.setValue(prefs.getVomsServer().getPort());
        this.vomsDNTextField.setText(prefs.getVomsServer().getDN());
        
        //login parameters
        this.loginTextField.setText(System.getProperty("user.name"));
        		
        //myproxy server parameters
    	this.serverNameTextField.setText(prefs.getMyproxyServer().getHost());
    	this.serverPortSpinner.setValue(prefs.getMyproxyServer().getPort());
    	
    	// Both proxy buttons start disabled. Only the key-release handlers or a change of
    	// authentication mode can enable them, after the password and passphrase rules are met.
    	this.downloadProxyButton.setEnabled(false);
    	this.uploadProxyButton.setEnabled(false);
    }
    
    /** validity flag for certificate to upload */
    private boolean validCert = false;
    
    /** extract DN from certificate file */
    private void setDN(File cert) {
        // A missing file clears the certificate state instead of attempting a read.
        if(cert.exists()) {
        	// A null DN is treated as an unreadable or invalid certificate, and the label shows
        	// the rejected path.
        	String dn = GridUserCredentials.readDN(cert);
        	if(dn != null) {
        		this.dnTextField.setText(dn);
        		// The label must hold the bare absolute path whenever validCert is true.
        		// updateButtonActionPerformed reads this label text back as the certificate file
        		// name.
        		this.certFileLabel.setText(cert.getAbsolutePath());
        		this.validCert = true;
        	}
        	else {
        		// The olive HTML message includes the path for display only. validCert is false
        		// here, so the save handler never parses this markup as a file name.
        		this.certFileLabel.setText("<html><i><font color=\"#666600\">Invalid file "+cert.getAbsolutePath()+"</i></html>");
        		this.validCert = false;
        	}
        }
        else {
        	// Reached when a file chosen with the browse button no longer exists. The constructor
        	// only calls setDN after confirming existence.
        	this.certFileLabel.setText("<html><i>No certificate file found</i></html>");
        	this.validCert = false;
        }
    }
    
    /** update user credential information from dialog data */
    private void updateData() {
    	// Each getter result is used without a null check, so the frame must already hold
    	// credentials, a MyProxy server and a VOMS server before any handler calls this method.
    	GridUserCredentials credentials = frame.getUserCredentials();
    	//user credentials
    	credentials.setDistinguishedName(this.dnTextField.getText());
    	// The combo box is editable, so the selected item may be text the user typed rather than a
    	// preset VO name.
    	credentials.setVirtualOrganization(this.voComboBox.getSelectedItem().toString());
    	// getPassword returns a char array, which is turned into a String for the credentials
    	// object. An empty field gives an empty string, not null.
    	credentials.setPassword(new String(this.passwordPasswordField.getPassword()));
    	credentials.setLogin(this.loginTextField.getText());
    	// The certificate passphrase field feeds the credentials' passphrase, which is separate
    	// from the proxy password.
    	credentials.setPassphrase(new String(this.certificatePasswordField.getPassword()));
    	
    	//myproxy server
    	MyproxyServer server = frame.getMyproxyServer();
    	server.setHost(this.serverNameTextField.getText());
    	// The cast holds because the spinner's SpinnerNumberModel was built with Integer values,
    	// so its values are Integers.
    	server.setPort((Integer)this.serverPortSpinner.getValue());
    	
    	//voms server
    	VOMSServer voms = frame.getVomsServer();
    	voms.setHost(this.vomsServerTextField.getText());
    	voms.setPort((Integer)this.vomsServerSpinner.getValue());
    	voms.setDN(this.vomsDNTextField.getText());
    	// The same combo selection is written both to the credentials' virtual organization and to
    	// the VOMS server name.
    	voms.setName((String)this.voComboBox.getSelectedItem());
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every component referenced by the constructor and the handlers is instantiated here. The
        // fields are declared at the end of the class.
        updateButton = new JButton();
        uploadProxyButton = new JButton();
        downloadProxyButton = new JButton();
        jPanel1 = new JPanel();
        jLabel10 = new JLabel();
        authComboBox = new JComboBox<>();
        dnLabel = new JLabel();
        dnTextField = new JTextField();
        loginLabel = new JLabel();
        loginTextField = new JTextField();
        passwordLabel = new JLabel();
        passwordPasswordField = new JPasswordField();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        jLabel12 = new JLabel();
        jLabel9 = new JLabel();
        certificatePasswordField = new JPasswordField();
        browseUsercertButton = new JButton();
        certFileLabel = new JLabel();
        jPanel3 = new JPanel();
        jLabel4 = new JLabel();
        voComboBox = new JComboBox<>();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        vomsServerTextField = new JTextField();
        vomsServerSpinner = new JSpinner();
        jLabel7 = new JLabel();
        jLabel11 = new JLabel();
        vomsDNTextField = new JTextField();
        jPanel4 = new JPanel();
        jLabel8 = new JLabel();
        jLabel2 = new JLabel();
        serverNameTextField = new JTextField();
        serverPortSpinner = new JSpinner();
        jLabel3 = new JLabel();
        proxyStatusLabel = new JLabel();
        cancelButton = new JButton();

        updateButton.setText("Save authentication parameters");
        updateButton.setToolTipText("save data and dismiss window");
        // Each button forwards its event to a private handler method further down, keeping the
        // behaviour out of the anonymous listener classes.
        updateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });

        uploadProxyButton.setText("Create proxy");
        uploadProxyButton.setToolTipText("create a proxy in my-proxy server, from user certificate file and password");
        uploadProxyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                uploadProxyButtonActionPerformed(evt);
            }
        });

        downloadProxyButton.setText("Test proxy retrieval");
        downloadProxyButton.setToolTipText("retrieve a proxy from given my-proxy server, using given user DN and password");
        downloadProxyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                downloadProxyButtonActionPerformed(evt);
            }
        });

        jLabel10.setText("Authenticate by");

        // Index 0 is login / password and index 1 is DN. The handlers test getSelectedIndex() ==
        // 0, so reordering these entries would swap the meaning of both modes.
        authComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"login / password", "distinguished name (DN)"}));
        authComboBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                authComboBoxActionPerformed(evt);
            }
        });

        dnLabel.setText("User DN");

        dnTextField.setToolTipText("User Distinguished Name caracterizes user identity in user certificate");

        loginLabel.setText("Login");

        passwordLabel.setText("password");

        // The six-character minimum in this tooltip matches the length checks in the upload
        // handler and in the button-enabling handlers.
        passwordPasswordField.setToolTipText("password to associate to user proxy in my-proxy server (6 characters minimum)");
        // The listener fires on every key release and re-evaluates both proxy buttons against the
        // current password and passphrase lengths.
        passwordPasswordField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent evt) {
                passwordPasswordFieldKeyReleased(evt);
            }
        });

        // Panel 1 lays out the authentication mode, DN, login and password fields. Login and
        // password share one row.
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(loginLabel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(dnLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel10, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGap(18, 18, 18)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(dnTextField, GroupLayout.DEFAULT_SIZE, 644, Short.MAX_VALUE)
                        .addComponent(authComboBox, 0, 644, Short.MAX_VALUE)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                            .addComponent(loginTextField, GroupLayout.PREFERRED_SIZE, 260, GroupLayout.PREFERRED_SIZE)
                            .addGap(18, 18, 18)
                            .addComponent(passwordLabel)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(passwordPasswordField, GroupLayout.DEFAULT_SIZE, 296, Short.MAX_VALUE))))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel10)
                        .addComponent(authComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(dnTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(dnLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(loginLabel)
                        .addComponent(loginTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(passwordLabel)
                        .addComponent(passwordPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Section headings use grey, bold italic HTML centred across the panel.
        jLabel1.setForeground(new Color(102, 102, 102));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("<html><b><i>Source user certificate</i></b></html>");

        jLabel12.setText("Certificate file");

        jLabel9.setText("Passphrase");
        
        // The passphrase field's listener affects only the upload button, because retrieving a
        // proxy does not use the private key passphrase.
        certificatePasswordField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) { certificatePasswordFieldKeyReleased(e); }
		});

        browseUsercertButton.setText("Browse certificate");
        browseUsercertButton.setToolTipText("Read DN from user certificate file");
        browseUsercertButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseUsercertButtonActionPerformed(evt);
            }
        });

        // The single space gives the label a non-zero height before any certificate text is set,
        // so the layout does not jump.
        certFileLabel.setText(" ");

        // Panel 2 lays out the certificate file label above the passphrase field and the browse
        // button.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jLabel1, GroupLayout.DEFAULT_SIZE, 761, Short.MAX_VALUE)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(jLabel12, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLabel9, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 106, Short.MAX_VALUE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                            .addComponent(certificatePasswordField, GroupLayout.DEFAULT_SIZE, 475, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(browseUsercertButton))
                        .addComponent(certFileLabel, GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE))
                    .addGap(2, 2, 2))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addComponent(jLabel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel12)
                        .addComponent(certFileLabel))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel2Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jLabel9)
                        .addComponent(certificatePasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(browseUsercertButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel4.setText("VO");

        // The list is editable, so any VO name can be typed. The trailing single-space entry gives
        // a near-blank choice.
        voComboBox.setEditable(true);
        voComboBox.setModel(new DefaultComboBoxModel<>(new String[]{"biomed", "vlemed", "lsgrid", "pneumogrid", " "}));
        voComboBox.setToolTipText("Virtual Organization for which credentials are requested");

        jLabel5.setForeground(new Color(102, 102, 102));
        jLabel5.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel5.setText("<html><b><i>VOMS server</i></b></html>");

        jLabel6.setText("VOMS server");

        // The VOMS port defaults to 15000 and is limited to the range 0 to 65536 with step 1.
        vomsServerSpinner.setModel(new SpinnerNumberModel(15000, 0, 65536, 1));

        jLabel7.setText("Port");

        jLabel11.setText("VOMS server DN");

        // Panel 3 lays out the VOMS host and port on one row, and the VOMS DN and VO selector on
        // the next.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addComponent(jLabel5, GroupLayout.DEFAULT_SIZE, 761, Short.MAX_VALUE)
                .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(vomsServerTextField, GroupLayout.DEFAULT_SIZE, 497, Short.MAX_VALUE))
                        .addGroup(jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabel11, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(vomsDNTextField, GroupLayout.DEFAULT_SIZE, 469, Short.MAX_VALUE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(jLabel4)))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.LEADING, false)
                        .addComponent(voComboBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                            .addComponent(jLabel7)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(vomsServerSpinner, GroupLayout.PREFERRED_SIZE, 93, GroupLayout.PREFERRED_SIZE))))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel3Layout.createSequentialGroup()
                    .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(14, 14, 14)
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel6)
                            .addComponent(jLabel7)
                            .addComponent(vomsServerTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addComponent(vomsServerSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(jPanel3Layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(voComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4)
                        .addComponent(jLabel11)
                        .addComponent(vomsDNTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel8.setForeground(new Color(102, 102, 102));
        jLabel8.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel8.setText("<html><b><i>MyProxy server</i></b></html>");

        jLabel2.setText("MyProxy server");

        // This text is only a placeholder. The constructor overwrites it with the host from
        // preferences.
        serverNameTextField.setText("myproxy.example");
        serverNameTextField.setToolTipText("my-proxy server used to upload/download user credentials");

        // A null maximum leaves the MyProxy port spinner without an upper bound. The default is
        // 9011 and the minimum is 0.
        serverPortSpinner.setModel(new SpinnerNumberModel(9011, 0, null, 1));
        serverPortSpinner.setToolTipText("my-proxy service port");

        jLabel3.setText("Port");

        // The status label starts as a single space. The test and create handlers later fill it
        // with grey text on success or olive text on failure.
        proxyStatusLabel.setText(" ");

        // Panel 4 lays out the MyProxy host and port, followed by the status label, which can grow
        // vertically.
        GroupLayout jPanel4Layout = new GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(serverNameTextField, GroupLayout.DEFAULT_SIZE, 494, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jLabel3)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(serverPortSpinner, GroupLayout.PREFERRED_SIZE, 97, GroupLayout.PREFERRED_SIZE))
                .addGroup(Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jLabel8, GroupLayout.DEFAULT_SIZE, 741, Short.MAX_VALUE))
                .addComponent(proxyStatusLabel, GroupLayout.DEFAULT_SIZE, 761, Short.MAX_VALUE)
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(jLabel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addGroup(jPanel4Layout.createParallelGroup(Alignment.TRAILING)
                        .addGroup(jPanel4Layout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(jLabel2)
                            .addComponent(serverNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jLabel3))
                        .addComponent(serverPortSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(proxyStatusLabel, GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE))
        );

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // The content pane stacks the four panels top to bottom, then the test/create button row,
        // then the cancel/save row.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(layout.createParallelGroup(Alignment.TRAILING)
                        .addComponent(jPanel4, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel3, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel2, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(downloadProxyButton)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(uploadProxyButton))
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(cancelButton)
                            .addPreferredGap(ComponentPlacement.UNRELATED)
                            .addComponent(updateButton)))
                    .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.UNRELATED)
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(18, 18, 18)
                    .addComponent(jPanel4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(uploadProxyButton)
                        .addComponent(downloadProxyButton))
                    .addGap(18, 18, 18)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(updateButton)
                        .addComponent(cancelButton))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // pack sizes the dialog to the preferred sizes computed by the group layouts above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void browseUsercertButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseUsercertButtonActionPerformed
        // The chooser opens in the user's home directory.
        JFileChooser fc = new JFileChooser(System.getProperty("user.home"));
        if (fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Only an approved selection reaches setDN. A cancelled dialog leaves the current DN,
            // label and validCert unchanged.
            this.setDN(fc.getSelectedFile());
        }

}//GEN-LAST:event_browseUsercertButtonActionPerformed

    private void updateButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_updateButtonActionPerformed
        // updateData runs first so that the frame's MyProxy and VOMS server objects hold the
        // current field values. Their values are read back in the save call below.
        this.updateData();
        ClientPreferences prefs = ClientPreferences.getPreferences();
        // The stored certificate and key paths are kept unless a valid certificate was loaded in
        // this dialog.
        File cert = prefs.getUserCertFile();
        File key = prefs.getUserKeyFile();
        if(this.validCert) {
        	//update user cert and key file paths if necessary
        	String filename = this.certFileLabel.getText();
        	cert = new File(filename);
        	// For example, /home/u/.globus/usercert.pem becomes /home/u/.globus/userkey.pem. The
        	// new key path is adopted only if that file exists as a regular, readable file, and
        	// otherwise the previous key path stays.
        	if(filename.endsWith("usercert.pem")) {
        		File tmp = new File(filename.replace("usercert.pem", "userkey.pem"));
        		if(tmp.isFile() && tmp.canRead())
        			key = tmp;
        	}
        }
        // Every preference not edited here is passed back unchanged from its current getter. Only
        // the server settings and the certificate and key files change, and the argument order
        // must match save's parameter list.
        prefs.save(prefs.getConfigFile(), prefs.getWarnings(), prefs.getAdvSim(), prefs.getDotPath(),
        		prefs.getServerNames(), prefs.getServerIndex(), prefs.getNInputs(), prefs.getNArrayItems(), prefs.getMean(), prefs.getStDev(), prefs.isRandomInput(), prefs.getLogFile(), prefs.getLogLevel(), prefs.isRestartDot(), prefs.getPlugins(), prefs.getGASWExecMode(), prefs.getSaveOutput(),
				prefs.getOutputFolder(), prefs.getOutputFilenameTemplate(), prefs.getGASWTempDir(),
				frame.getMyproxyServer().getHost(), frame.getMyproxyServer().getPort(), frame.getVomsServer().getHost(), frame.getVomsServer().getPort(), frame.getVomsServer().getDN(), frame.getVomsServer().getName(),
				cert, key);
        // The dialog is hidden, not disposed, so it can be shown again with its fields intact.
        this.setVisible(false);
    }//GEN-LAST:event_updateButtonActionPerformed

    private void downloadProxyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downloadProxyButtonActionPerformed
        // The credentials are refreshed from the fields before they are checked, so the checks see
        // what is currently typed.
        this.updateData();
        try {
        	//check parameters
    		GridUserCredentials credentials = frame.getUserCredentials();
    		// Login and password are checked only in login / password mode. In DN mode, retrieval
    		// proceeds without these checks.
    		if(this.authComboBox.getSelectedIndex() == 0) {
    			if(credentials.getLogin() == null || credentials.getLogin().isEmpty()) {
    				JOptionPane.showMessageDialog(this, "Enter the login associated to the proxy", "Empty login", JOptionPane.WARNING_MESSAGE);
    				return;
    			}
    			// Retrieval only needs a non-empty password, while the upload handler requires at
    			// least six characters.
    			if(credentials.getPassword() == null || credentials.getPassword().isEmpty()) {
    				JOptionPane.showMessageDialog(this, "Enter the proxy password", "Empty password", JOptionPane.WARNING_MESSAGE);
    				return;
    			}
    		}
    		//retrieve myproxy
    		GlobusMyproxy myproxy  = new GlobusMyproxy(frame.getUserCredentials(), frame.getMyproxyServer(), frame.getVomsServer());
            myproxy.init();
            // On success, the absolute path of the retrieved proxy file is shown in grey in the
            // status label.
            File proxy = myproxy.getProxy();
            this.proxyStatusLabel.setText("<html><i><font color=\"#666666\">proxy successfully retrieved: "+proxy.getAbsolutePath()+"</font></i></html>");
        }
        catch(VOMSExtensionException e) {
        	// Each failure is reported twice: in a modal error dialog with the exception message,
        	// and as olive text in the status label.
        	JOptionPane.showMessageDialog(this, e.getMessage(), "Unable to append VOMS extension", JOptionPane.ERROR_MESSAGE);
        	this.proxyStatusLabel.setText("<html><i><font color=\"#666600\">Unable to append VOMS extension to proxy</font></i></html>");
        }
        catch(ProxyInitializationException e) {
        	JOptionPane.showMessageDialog(this, e.getMessage(), "Unable to retrieve proxy", JOptionPane.ERROR_MESSAGE);
        	this.proxyStatusLabel.setText("<html><i><font color=\"#666600\">Unable to retrieve proxy</font></i></html>");
        }
}//GEN-LAST:event_downloadProxyButtonActionPerformed

    private void uploadProxyButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_uploadProxyButtonActionPerformed
        // updateData runs before validation, so the fields are written to the frame's objects even
        // when a check below rejects them.
        this.updateData();
        //check parameters
		GridUserCredentials credentials = frame.getUserCredentials();
		if(this.authComboBox.getSelectedIndex() == 0) {
			if(credentials.getLogin() == null || credentials.getLogin().isEmpty()) {
				JOptionPane.showMessageDialog(this, "Enter the login associated to the proxy", "Empty login", JOptionPane.WARNING_MESSAGE);
				return;
			}
			// The password needs at least six characters. For example, "abc12" (5 characters) is
			// rejected, while "abc123" passes.
			if(credentials.getPassword() == null || credentials.getPassword().length() < 6) {
				JOptionPane.showMessageDialog(this, "A password (at least 6 characters long) is needed to protect the proxy created", "Empty password", JOptionPane.WARNING_MESSAGE);
				return;
			}
		}
		// A passphrase is required in both authentication modes, because creating the proxy uses
		// the user's private key.
		if(credentials.getPassphrase() == null || credentials.getPassphrase().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Enter the user private key passphrase", "Empty passphrase", JOptionPane.WARNING_MESSAGE);
			return;
		}
		//create myproxy
        GlobusMyproxy myproxy  = new GlobusMyproxy(frame.getUserCredentials(), frame.getMyproxyServer(), frame.getVomsServer());
        try {
           myproxy.store();
           // The success message names the identity from the dialog fields: the login in mode 0,
           // otherwise the DN.
           String id = (this.authComboBox.getSelectedIndex() == 0) ? " with login "+this.loginTextField.getText() : " with DN "+this.dnTextField.getText();
           this.proxyStatusLabel.setText("<html><i><font color=\"#666666\">proxy successfully created on server "+frame.getMyproxyServer().toString()+id+"</font></i></html>");
        }
        catch(MyproxyStoreException e) {
        	JOptionPane.showMessageDialog(this, e.getMessage(), "Proxy creation error", JOptionPane.ERROR_MESSAGE);
        	this.proxyStatusLabel.setText("<html><i><font color=\"#666600\">proxy creation error</font></i></html>");
        }

}//GEN-LAST:event_uploadProxyButtonActionPerformed

    private void authComboBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_authComboBoxActionPerformed
    	// In login / password mode the DN controls are disabled and the login and password
    	// controls enabled. DN mode does the reverse.
    	boolean logpass = (this.authComboBox.getSelectedIndex() == 0);
    	this.dnLabel.setEnabled(!logpass);
    	this.dnTextField.setEnabled(!logpass);
    	this.loginTextField.setEnabled(logpass);
    	this.loginLabel.setEnabled(logpass);
    	this.passwordPasswordField.setEnabled(logpass);
    	this.passwordLabel.setEnabled(logpass);
    	boolean enableUpload = true;
    	boolean enableDownload = true;
		// In login / password mode, a password shorter than six characters disables both buttons.
		// In DN mode this rule is skipped, so download stays enabled.
		if ((logpass && (this.passwordPasswordField.getPassword() == null || this.passwordPasswordField.getPassword().length < 6))) {
			enableDownload = false;
			enableUpload = false;
		}
		// Upload additionally needs at least one passphrase character. For example, in DN mode
		// with an empty passphrase, only download is enabled.
		if((this.certificatePasswordField.getPassword() == null || this.certificatePasswordField.getPassword().length < 1)) { 
			enableUpload = false;
		}
		this.uploadProxyButton.setEnabled(enableUpload);
		this.downloadProxyButton.setEnabled(enableDownload);
    }//GEN-LAST:event_authComboBoxActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // The dialog is hidden without calling updateData, and nothing is written to preferences.
        // Values already passed to the frame's objects by an earlier test or create click are not
        // reverted.
        this.setVisible(false);
}//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Applies the same rules as authComboBoxActionPerformed, so typing in the password field and
     * changing mode always give matching button states.
     */
    private void passwordPasswordFieldKeyReleased(KeyEvent evt) {//GEN-FIRST:event_passwordPasswordFieldKeyReleased
    	boolean enableUpload = true;
    	boolean enableDownload = true;
		if (this.authComboBox.getSelectedIndex() == 0 && (this.passwordPasswordField.getPassword() == null || this.passwordPasswordField.getPassword().length < 6)) {
			enableDownload = false;
			enableUpload = false;
		}
		if((this.certificatePasswordField.getPassword() == null || this.certificatePasswordField.getPassword().length < 1)) { 
			enableUpload = false;
		}
		this.uploadProxyButton.setEnabled(enableUpload);
		this.downloadProxyButton.setEnabled(enableDownload);
    }//GEN-LAST:event_passwordPasswordFieldKeyReleased
    
    /**
     * Only the upload button is recomputed, because the passphrase has no effect on retrieval. The
     * download button keeps whatever state the last password or mode event gave it.
     */
    private void certificatePasswordFieldKeyReleased(KeyEvent e) {
    	boolean enableUpload = true;
		if (this.authComboBox.getSelectedIndex() == 0 && (this.passwordPasswordField.getPassword() == null || this.passwordPasswordField.getPassword().length < 6)) {
			enableUpload = false;
		}
		if((this.certificatePasswordField.getPassword() == null || this.certificatePasswordField.getPassword().length < 1)) { 
			enableUpload = false;
		}
		this.uploadProxyButton.setEnabled(enableUpload);
	}
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox authComboBox;
    private JButton browseUsercertButton;
    private JButton cancelButton;
    /**
     * Besides its display role, the label's text is read back as the certificate path by the save
     * handler.
     */
    private JLabel certFileLabel;
    private JPasswordField certificatePasswordField;
    private JLabel dnLabel;
    private JTextField dnTextField;
    private JButton downloadProxyButton;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel11;
    private JLabel jLabel12;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private JLabel jLabel9;
    /**
     * The four panels group, in order, authentication, source certificate, VOMS server and MyProxy
     * server.
     */
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JLabel loginLabel;
    private JTextField loginTextField;
    private JLabel passwordLabel;
    private JPasswordField passwordPasswordField;
    /**
     * Reports the outcome of the last test or create action, with the proxy path or server
     * identity on success.
     */
    private JLabel proxyStatusLabel;
    private JTextField serverNameTextField;
    private JSpinner serverPortSpinner;
    private JButton updateButton;
    private JButton uploadProxyButton;
    @SuppressWarnings("rawtypes")
	private JComboBox voComboBox;
    private JTextField vomsDNTextField;
    private JSpinner vomsServerSpinner;
    private JTextField vomsServerTextField;
    // End of variables declaration//GEN-END:variables

}
