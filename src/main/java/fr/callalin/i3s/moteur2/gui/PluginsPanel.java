/*
 * Edits a list of PluginDescriptor objects in a combo box model. A second list model mirrors the
 * parameter names of whichever plugin is selected. The constructor fills the model from the given
 * list, and getPlugins copies the current contents back out. Choosing a plugin rebuilds the
 * parameter list. Choosing a parameter loads its value into a text field, which writes back to the
 * descriptor on focus loss or Enter. New plugins and parameters are entered through two modal
 * dialogs, and the server flag picks between choosing a local file and typing a location. Names
 * and values have <, > and " replaced by "-" before being stored.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.plugins.PluginDescriptor;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Lists the plugins to configure and use during workflow execution.
 */
public class PluginsPanel extends javax.swing.JPanel {

	/**
	 * When false, a new plugin's location comes from a file chooser and the type choices list
	 * Repository first. When true, the location is typed into an editable field, and the type
	 * choices keep the order set in initComponents.
	 */
	private boolean server;

	/* PluginDescriptor(s) */
	private DefaultComboBoxModel plugins = null;
	// Plugin parameters (names only)
	private DefaultListModel parameters = new DefaultListModel();
	// Confirm and add/edit plugin
	private ConfirmPluginDialog confirmDialog = null;

	/**
	 * Supplied by the owner of the panel; it is made the root pane's default button again each
	 * time the value field loses focus.
	 */
	private JButton saveButton;
	private javax.swing.JDialog addParamDialog;
	private javax.swing.JButton addPluginButton;
	private javax.swing.JButton addPluginParamButton;
	private javax.swing.JButton cancelAddPluginButton;
	private javax.swing.JButton confirmAddParamButton;
	private javax.swing.JButton confirmAddPluginButton;
	/**
	 * Declared as a plain JDialog but created as a ConfirmPluginDialog in initComponents; the
	 * constructor casts it into confirmDialog to reach the confirmed flag.
	 */
	private javax.swing.JDialog confirmPluginDialog;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel13;
	private javax.swing.JLabel jLabel14;
	private javax.swing.JLabel jLabel15;
	private javax.swing.JLabel jLabel16;
	private javax.swing.JLabel jLabel17;
	private javax.swing.JLabel jLabel5;
	private javax.swing.JLabel jLabel8;
	private javax.swing.JPanel jPanel4;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextField paramNameTextField2;
	private javax.swing.JTextField paramValueTextField2;
	private javax.swing.JTextField pluginNameTextField2;
	private javax.swing.JList pluginParamList;
	private javax.swing.JTextField pluginParamValueTextField;
	private javax.swing.JTextField pluginPathTextField;
	private javax.swing.JTextField pluginPathTextField2;
	private javax.swing.JComboBox pluginTypeComboBox;
	private javax.swing.JComboBox pluginsComboBox;
	private javax.swing.JButton removePluginButton;
	private javax.swing.JButton removePluginParamButton;

	/**
	 * initComponents must run first because every widget touched below is created there. The panel
	 * keeps references to the given descriptors, so parameter edits made here change those same
	 * objects.
	 */
	public PluginsPanel(boolean server, JButton saveButton, ArrayList<PluginDescriptor> descs) {
		this.server = server;
		this.saveButton = saveButton;
		
		initComponents();
		// Putting Repository first makes it the preselected type in the add-plugin dialog outside
		// server mode.
		if (!server)
			pluginTypeComboBox.setModel(new DefaultComboBoxModel(new String[] { "Repository", "Workflow Listener"}));
		
		plugins = new DefaultComboBoxModel();
		// A null list is treated like an empty one.
		if (descs != null) {
			for (PluginDescriptor plugin : descs)
				plugins.addElement(plugin);
		}
		pluginsComboBox.setModel(plugins);
		// The value field and parameter list start disabled; pluginsComboBoxActionPerformed
		// enables the list once a plugin is selected.
		pluginParamValueTextField.setEnabled(false);
		pluginParamList.setEnabled(false);
		// Selecting index 0 fires the combo's action listener, so pluginsComboBoxActionPerformed
		// fills the path field and parameter names for the first plugin. With no plugins, every
		// control that needs a selected plugin stays disabled until one is added.
		if (plugins.getSize() > 0)
			pluginsComboBox.setSelectedIndex(0);
		else {
			pluginsComboBox.setEnabled(false);
			addPluginParamButton.setEnabled(false);
			removePluginParamButton.setEnabled(false);
			removePluginButton.setEnabled(false);
		}
		// Safe cast because initComponents assigned a ConfirmPluginDialog to this field.
		confirmDialog = (ConfirmPluginDialog)confirmPluginDialog;
		pluginParamList.setModel(parameters);
		// Modal dialogs make setVisible(true) block until the dialog is hidden. The add handlers
		// rely on this to read the dialog fields on the very next line.
		confirmDialog.setModal(true);
		addParamDialog.setModal(true);
		// Enter in either dialog presses its Add button.
		confirmDialog.getRootPane().setDefaultButton(confirmAddPluginButton);
		addParamDialog.getRootPane().setDefaultButton(confirmAddParamButton);
	}
	
	/**
	 * Returns a new list in combo order, holding the same descriptor objects the panel edits. An
	 * empty model gives an empty list, never null.
	 */
	ArrayList<PluginDescriptor> getPlugins() {
		ArrayList<PluginDescriptor> array = new ArrayList();
		for (int i=0; i<plugins.getSize(); i++)
			array.add((PluginDescriptor)plugins.getElementAt(i));
		return array;
	}

	// -------------------- GUI --------------------
	
	private void initComponents() {
		// Builds both dialogs and the main panel, then wires every listener to the handler methods
		// further down. Layout sizes are preferred and minimum widths in pixels.
		confirmPluginDialog = new ConfirmPluginDialog();
		jLabel5 = new javax.swing.JLabel();
		pluginTypeComboBox = new javax.swing.JComboBox();
		jLabel15 = new javax.swing.JLabel();
		pluginNameTextField2 = new javax.swing.JTextField();
		pluginPathTextField2 = new javax.swing.JTextField();
		confirmAddPluginButton = new javax.swing.JButton();
		cancelAddPluginButton = new javax.swing.JButton();
		jLabel1 = new javax.swing.JLabel();
		addParamDialog = new javax.swing.JDialog();
		jLabel16 = new javax.swing.JLabel();
		jLabel17 = new javax.swing.JLabel();
		paramNameTextField2 = new javax.swing.JTextField();
		paramValueTextField2 = new javax.swing.JTextField();
		confirmAddParamButton = new javax.swing.JButton();
		jPanel4 = new javax.swing.JPanel();
		jLabel8 = new javax.swing.JLabel();
		pluginsComboBox = new javax.swing.JComboBox();
		removePluginButton = new javax.swing.JButton();
		addPluginButton = new javax.swing.JButton();
		pluginPathTextField = new javax.swing.JTextField();
		jLabel13 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		pluginParamList = new javax.swing.JList();
		addPluginParamButton = new javax.swing.JButton();
		removePluginParamButton = new javax.swing.JButton();
		jLabel14 = new javax.swing.JLabel();
		pluginParamValueTextField = new javax.swing.JTextField();
		jLabel5.setText("Plugin type:");
		// This default order applies in server mode; the constructor swaps it otherwise.
		pluginTypeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Workflow Listener", "Repository"}));
		jLabel15.setText("Plugin name:");
		// The location field starts read-only; addPluginButtonActionPerformed makes it editable
		// only in server mode.
		pluginPathTextField2.setEditable(false);
		confirmAddPluginButton.setText("Add");
		confirmAddPluginButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				confirmAddPluginButtonActionPerformed(evt);
			}
		});
		cancelAddPluginButton.setText("Cancel");
		cancelAddPluginButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelAddPluginButtonActionPerformed(evt);
			}
		});
		jLabel1.setText("Plugin path:");
		// Labels sit in one column and the type, name and location fields in the next, with Cancel
		// then Add aligned to the right underneath.
		javax.swing.GroupLayout confirmPluginDialogLayout = new javax.swing.GroupLayout(confirmPluginDialog.getContentPane());
		confirmPluginDialog.getContentPane().setLayout(confirmPluginDialogLayout);
		confirmPluginDialogLayout.setHorizontalGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(confirmPluginDialogLayout.createSequentialGroup().addContainerGap().addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(confirmPluginDialogLayout.createSequentialGroup().addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING, false).addComponent(jLabel15, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
		        Short.MAX_VALUE)).addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(confirmPluginDialogLayout.createSequentialGroup().addGap(5, 5, 5).addComponent(pluginTypeComboBox, 0, 302, Short.MAX_VALUE)).addGroup(confirmPluginDialogLayout.createSequentialGroup().addPreferredGap(
		        javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addComponent(pluginPathTextField2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE).addComponent(pluginNameTextField2, javax.swing.GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE))))).addGroup(
		        javax.swing.GroupLayout.Alignment.TRAILING,
		        confirmPluginDialogLayout.createSequentialGroup().addComponent(cancelAddPluginButton).addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(confirmAddPluginButton))).addContainerGap()));
		confirmPluginDialogLayout.setVerticalGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(confirmPluginDialogLayout.createSequentialGroup().addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(pluginTypeComboBox,
		        javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
		javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel15).addComponent(pluginNameTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
		javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.BASELINE).addComponent(pluginPathTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
		        javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(jLabel1)).addPreferredGap(
		javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(confirmPluginDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.BASELINE).addComponent(confirmAddPluginButton).addComponent(cancelAddPluginButton))));
		jLabel16.setText("Parameter name:");
		jLabel17.setText("Parameter value:");
		confirmAddParamButton.setText("Add");
		confirmAddParamButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				confirmAddParamButtonActionPerformed(evt);
			}
		});
		// The name and value rows are stacked, with the Add button aligned to the trailing edge
		// below them.
		javax.swing.GroupLayout addParamDialogLayout = new javax.swing.GroupLayout(addParamDialog.getContentPane());
		addParamDialog.getContentPane().setLayout(addParamDialogLayout);
		addParamDialogLayout.setHorizontalGroup(addParamDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(addParamDialogLayout.createSequentialGroup().addContainerGap().addGroup(addParamDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(addParamDialogLayout.createSequentialGroup().addGroup(addParamDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(addParamDialogLayout.createSequentialGroup().addComponent(jLabel16).addPreferredGap(
		        javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(paramNameTextField2, javax.swing.GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)).addGroup(addParamDialogLayout.createSequentialGroup().addComponent(jLabel17).addPreferredGap(
		        javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(paramValueTextField2, javax.swing.GroupLayout.DEFAULT_SIZE, 279, Short.MAX_VALUE))).addContainerGap()).addComponent(confirmAddParamButton,
		        javax.swing.GroupLayout.Alignment.TRAILING))));
		addParamDialogLayout.setVerticalGroup(addParamDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.LEADING).addGroup(addParamDialogLayout.createSequentialGroup().addContainerGap().addGroup(addParamDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel16).addComponent(paramNameTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
		        javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
		javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(addParamDialogLayout.createParallelGroup(
		javax.swing.GroupLayout.Alignment.BASELINE).addComponent(jLabel17).addComponent(paramValueTextField2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
		        javax.swing.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
		javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(confirmAddParamButton).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jLabel8.setText("Plugin:");
		// The action event also fires for programmatic selection changes, such as setSelectedIndex
		// calls and the selection moving after a removal, so the parameter view is refreshed in
		// those cases as well.
		pluginsComboBox.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				pluginsComboBoxActionPerformed(evt);
			}
		});
		removePluginButton.setText("-");
		removePluginButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				removePluginButtonActionPerformed(evt);
			}
		});
		addPluginButton.setText("+");
		addPluginButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				addPluginButtonActionPerformed(evt);
			}
		});
		// Read-only display of the selected plugin's URI.
		pluginPathTextField.setEditable(false);
		jLabel13.setText("Parameters:");
		// Fires on every selection change, including those made by setSelectedIndex and
		// setSelectedValue in the handlers below.
		pluginParamList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			@Override
            public void valueChanged( javax.swing.event.ListSelectionEvent evt) {
				pluginParamListValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(pluginParamList);
		addPluginParamButton.setText("+");
		addPluginParamButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				addPluginParamButtonActionPerformed(evt);
			}
		});
		removePluginParamButton.setText("-");
		removePluginParamButton.addActionListener(new java.awt.event.ActionListener() {
			@Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
				removePluginParamButtonActionPerformed(evt);
			}
		});
		jLabel14.setText("value");
		// The two focus handlers work as a pair. Gaining focus removes the default button, and
		// losing focus commits the value and restores saveButton.
		pluginParamValueTextField.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
            public void focusGained(java.awt.event.FocusEvent evt) {
				pluginParamValueTextFieldFocusGained(evt);
			}

			@Override
            public void focusLost(java.awt.event.FocusEvent evt) {
				pluginParamValueTextFieldFocusLost(evt);
			}
		});
		// Lets Enter commit the value without moving focus away.
		pluginParamValueTextField.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
            public void keyPressed(java.awt.event.KeyEvent evt) {
				pluginParamValueTextFieldKeyPressed(evt);
			}
		});
		javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(jPanel4Layout.createParallelGroup(
		        javax.swing.GroupLayout.Alignment.LEADING).addGroup(
		        jPanel4Layout.createSequentialGroup().addContainerGap().addGroup(
		                jPanel4Layout.createParallelGroup(
		                        javax.swing.GroupLayout.Alignment.LEADING).addComponent(jLabel13, javax.swing.GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE).addComponent(jLabel8, javax.swing.GroupLayout.DEFAULT_SIZE, 621, Short.MAX_VALUE).addGroup(
		                        jPanel4Layout.createSequentialGroup().addComponent(pluginsComboBox, 0, 528, Short.MAX_VALUE).addPreferredGap(
		                                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(addPluginButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(removePluginButton,
		                                javax.swing.GroupLayout.PREFERRED_SIZE, 41, javax.swing.GroupLayout.PREFERRED_SIZE)).addComponent(pluginPathTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 621,
		                        Short.MAX_VALUE).addGroup(
		                        jPanel4Layout.createSequentialGroup().addComponent(addPluginParamButton, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(removePluginParamButton, javax.swing.GroupLayout.PREFERRED_SIZE, 40, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 221, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(
                                javax.swing.GroupLayout.Alignment.LEADING).addComponent(pluginParamValueTextField, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE).addComponent(jLabel14,
		                                javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))).addContainerGap()));
		jPanel4Layout.setVerticalGroup(jPanel4Layout.createParallelGroup(
		        javax.swing.GroupLayout.Alignment.LEADING).addGroup(
		        jPanel4Layout.createSequentialGroup().addContainerGap().addComponent(jLabel8).addPreferredGap(
		                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(
		                javax.swing.GroupLayout.Alignment.BASELINE).addComponent(pluginsComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addComponent(addPluginButton).addComponent(removePluginButton)).addPreferredGap(
		                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(pluginPathTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE).addPreferredGap(
		                javax.swing.LayoutStyle.ComponentPlacement.UNRELATED).addComponent(jLabel13).addPreferredGap(
		                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addGroup(jPanel4Layout.createParallelGroup(
		                        javax.swing.GroupLayout.Alignment.LEADING).addGroup(jPanel4Layout.createSequentialGroup().addComponent(jLabel14).addPreferredGap(
		                                javax.swing.LayoutStyle.ComponentPlacement.RELATED).addComponent(pluginParamValueTextField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
		                                javax.swing.GroupLayout.PREFERRED_SIZE)).addGroup(jPanel4Layout.createParallelGroup(
                                javax.swing.GroupLayout.Alignment.BASELINE).addComponent(addPluginParamButton).addComponent(removePluginParamButton)).addComponent(jScrollPane1,
                        javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE)).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		// The outer layout places jPanel4 at its preferred size inside a panel at least 645 by
		// 217.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
		        javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 645, Short.MAX_VALUE).addGroup(layout.createParallelGroup(
		        javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
		        javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
		layout.setVerticalGroup(layout.createParallelGroup(
		        javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 217, Short.MAX_VALUE).addGroup(layout.createParallelGroup(
		        javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jPanel4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
		        javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))));
	}

	// ---------- Plugin config : Listeners and other methods ----------

	private void pluginsComboBoxActionPerformed(java.awt.event.ActionEvent evt) {
		// Rebuilds the parameter list for the newly selected plugin. Names appear in the order
		// getParameters().keySet() yields them.
		PluginDescriptor plugin = (PluginDescriptor) pluginsComboBox.getSelectedItem();

		// Cleared before refilling so names from the previously selected plugin never remain, even
		// when the selection is now null.
		parameters.removeAllElements();
		if (plugin != null) { 
			pluginPathTextField.setText(plugin.getURI().toString());
			for (String name : plugin.getParameters().keySet())
				parameters.addElement(name);
			// With no parameters the value field is emptied and disabled. Otherwise selecting the
			// first name fires the list's selection listener, which loads that parameter's value.
			if (parameters.isEmpty()) {
				removePluginParamButton.setEnabled(false);
				pluginParamValueTextField.setText(null);
				pluginParamValueTextField.setEnabled(false);
			} else {
				removePluginParamButton.setEnabled(true);
				pluginParamList.setSelectedIndex(0);				
			}
			addPluginParamButton.setEnabled(true);
			pluginParamList.setEnabled(true);
		}
		else {
			// The selection is null when the model is empty, for example after the last plugin is
			// removed.
			pluginPathTextField.setText(null);
			pluginParamValueTextField.setText(null);
			pluginParamValueTextField.setEnabled(false);
			addPluginParamButton.setEnabled(false);
			removePluginParamButton.setEnabled(false);
			pluginParamList.setEnabled(false);
		}
	}

	/**
	 * Removes the selected plugin only after the user picks OK. Cancel or closing the prompt
	 * leaves the list unchanged.
	 */
	private void removePluginButtonActionPerformed(java.awt.event.ActionEvent evt) {
		PluginDescriptor plugin = (PluginDescriptor) pluginsComboBox.getSelectedItem();

		if (plugin != null) {
			if (JOptionPane.showConfirmDialog(this, "Are you sure you want to remove plugin " + plugin.getName() + "?", "Confirm remove plugin",
			        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
				// Removing the selected item moves the combo selection, which reaches
				// pluginsComboBoxActionPerformed and refreshes or clears the path and parameters.
				plugins.removeElement(plugin);
				// Once the model is empty, both the combo and the remove button are disabled until
				// a plugin is added.
				removePluginButton.setEnabled(plugins.getSize() > 0);
				pluginsComboBox.setEnabled(plugins.getSize() > 0);
			}
		}
	}

	/**
	 * Collects a new plugin through the modal confirm dialog. Outside server mode the location
	 * comes from a file chosen under the user's home directory, and cancelling the chooser returns
	 * before the dialog appears. In server mode the name and location fields start blank and the
	 * location is typed in.
	 */
	private void addPluginButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	URI uri = null;
		if (!server) {
			JFileChooser fc = new JFileChooser(System.getProperty("user.home"));
			fc.setDialogType(JFileChooser.OPEN_DIALOG);
			if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
				return;
			uri = fc.getSelectedFile().toURI();

			// Propose a name
			String filename = fc.getSelectedFile().getName();

			// Proposes the file name minus its last extension, so "tracer.jar" becomes "tracer".
			// Requiring i > 0 keeps a name that starts with its only dot, such as ".hidden",
			// whole.
			int i = filename.lastIndexOf(".");
			if (i>0)
				filename = filename.substring(0, i);

			pluginNameTextField2.setText(filename);			
			pluginPathTextField2.setText(uri.toString());
			// Stays read-only because the URI already comes from the chosen file.
			pluginPathTextField2.setEditable(false);
		} else {
			pluginNameTextField2.setText(null);			
			pluginPathTextField2.setText(null);
			// Editable so a location can be typed in server mode; uri stays null and is built from
			// this text after confirmation.
			pluginPathTextField2.setEditable(true);
		}

		// The flag is reset before showing, so closing the window any way other than Add reads as
		// not confirmed. The modal setVisible call blocks until Add or Cancel hides the dialog.
		confirmDialog.setConfirmed(false);
		confirmDialog.pack();
		confirmDialog.setLocationRelativeTo(this);
		confirmDialog.setVisible(true);
		if (confirmDialog.isConfirmed()) {
			// Each <, > or " becomes "-", so a<b" becomes a-b-.
			String name = pluginNameTextField2.getText().replaceAll("[<>\"]","-");
			
			// REPOSITORY is used unless the selected text is exactly "Workflow Listener".
			PluginDescriptor.Type type = PluginDescriptor.Type.REPOSITORY;
			if (((String)pluginTypeComboBox.getSelectedItem()).equals("Workflow Listener"))
				type = PluginDescriptor.Type.WORKFLOW_LISTENER;
			
			// The engine will never use 2 or more repository plugins.
			if (type == PluginDescriptor.Type.REPOSITORY)
				for (int j=0; j<plugins.getSize(); j++) {
					// One warning is shown for each repository plugin already in the list. The new
					// plugin is still added afterwards.
					PluginDescriptor plugin = (PluginDescriptor)plugins.getElementAt(j);
					if (plugin.getType() == PluginDescriptor.Type.REPOSITORY)
						JOptionPane.showMessageDialog(this, "Warning, another repository plugin is already configured.\nOnly one of the two plugins will be used (randomly).", "Multiple repository plugins",
								JOptionPane.WARNING_MESSAGE);
				}	
			
			// The location is parsed here rather than earlier because only the server branch
			// leaves uri null.
			if (uri == null) { // pluginPathTextField2 is editable
            	// Check if location URI is valid, prefixing it with 'file:' if necessary
            	String filename = pluginPathTextField2.getText();
            	// A typed "/opt/p.jar" becomes "file:/opt/p.jar", while text already starting with
            	// "file:" is used as is.
            	if (!filename.startsWith("file:"))
            		filename = "file:"+filename;
            	
            	try {            	
            		// Text that is not valid URI syntax, such as a path containing a space, throws
            		// here. The handler then shows a warning and returns without adding anything.
            		uri = new URI(filename);
            	} catch (URISyntaxException e) {
            		JOptionPane.showMessageDialog(this, "The location URI given is invalid:\n"+filename, "Invalid plugin location URI",
                            JOptionPane.WARNING_MESSAGE);
            		return;
            	}           	
			}
			
			// The new plugin is appended and selected. Selecting it fires the combo listener,
			// which shows its location and parameters.
			plugins.addElement(new PluginDescriptor(type, name, uri));
			pluginsComboBox.setSelectedIndex(pluginsComboBox.getItemCount()-1);
			// Re-enabled in case the list was empty before this addition.
			removePluginButton.setEnabled(true);
			pluginsComboBox.setEnabled(true);
		}
	}

	/**
	 * Loads the value of the selected parameter name from the selected descriptor. It runs on
	 * every selection event.
	 */
	private void pluginParamListValueChanged(javax.swing.event.ListSelectionEvent evt) {
		PluginDescriptor plugin = (PluginDescriptor) pluginsComboBox.getSelectedItem();

		if (plugin == null) {
			pluginParamValueTextField.setText(null);
			pluginParamValueTextField.setEnabled(false);
		}
		else {
			pluginParamValueTextField.setText(plugin.getParameter((String)pluginParamList.getSelectedValue()));
			pluginParamValueTextField.setEnabled(true);
		}
	}

	/**
	 * Fields are cleared before the modal dialog opens. setVisible blocks until
	 * confirmAddParamButtonActionPerformed hides it, and then the entered text is read.
	 */
	private void addPluginParamButtonActionPerformed(java.awt.event.ActionEvent evt) {
		addParamDialog.pack();
		addParamDialog.setLocationRelativeTo(this);
		paramNameTextField2.setText(null);
		paramValueTextField2.setText(null);
		addParamDialog.setVisible(true);

		String name = paramNameTextField2.getText().replaceAll("[<>\"]","-");
		// Set the parameter if a name was given; list the name only once
		if (name != null & name.length() > 0) {
			boolean found = false;
			for (int i=0; i<parameters.getSize(); i++)
				if (((String)parameters.getElementAt(i)).equals(name)) {
					found = true;
					break;
				}
			
			// Re-entering an existing name keeps a single list entry, but addParameter below still
			// overwrites that parameter's value.
			if (!found)
				parameters.addElement(name);
			
			String value = paramValueTextField2.getText().replaceAll("[<>\"]","-");
			removePluginParamButton.setEnabled(true);
			// The add-parameter button is enabled only while a plugin is selected.
			PluginDescriptor plugin = (PluginDescriptor) pluginsComboBox.getSelectedItem();
			plugin.addParameter(name, value);
			// Selects and scrolls to the name, and the selection listener then shows its stored
			// value.
			pluginParamList.setSelectedValue(name, true);
		}
	}

	/**
	 * Removes the selected parameter from both the list model and the descriptor. Without a
	 * selection nothing happens.
	 */
	private void removePluginParamButtonActionPerformed(java.awt.event.ActionEvent evt) {

		String name = (String)pluginParamList.getSelectedValue();
		if (name != null) {
			pluginParamValueTextField.setText(null);
			parameters.removeElement(name);
			// With no names left, both the remove button and the value field are disabled.
			removePluginParamButton.setEnabled(parameters.getSize() > 0);
			pluginParamValueTextField.setEnabled(parameters.getSize() > 0);

			PluginDescriptor plugin = (PluginDescriptor) pluginsComboBox.getSelectedItem();
			plugin.removeParameter(name);
		}
	}

	/**
	 * Without a default button, Enter in the value field reaches the key listener instead of
	 * pressing Save.
	 */
	private void pluginParamValueTextFieldFocusGained(java.awt.event.FocusEvent evt) {
		getRootPane().setDefaultButton(null);
	}

	/**
	 * Stores the sanitized text as the value of the selected parameter, then restores saveButton
	 * as the default button. The event argument is not used, which lets the key handler call this
	 * with null.
	 */
	private void pluginParamValueTextFieldFocusLost(java.awt.event.FocusEvent evt) {
		PluginDescriptor plugin = (PluginDescriptor) pluginsComboBox.getSelectedItem();

		if (plugin != null) {
			String name = (String)pluginParamList.getSelectedValue();
			if (name != null) {
				String value = pluginParamValueTextField.getText().replaceAll("[<>\"]","-");
				pluginParamValueTextField.setText(value); // shows the sanitized value
				plugin.addParameter(name, value);
			}
		}

		getRootPane().setDefaultButton(saveButton);
	}

	/**
	 * Enter reports '\n' as its key char. Committing here also restores Save as the default button
	 * while the field keeps focus.
	 */
	private void pluginParamValueTextFieldKeyPressed(java.awt.event.KeyEvent evt) {
		if (evt.getKeyChar()=='\n')
			pluginParamValueTextFieldFocusLost(null);
	}

	/**
	 * Setting the flag before hiding lets the blocked setVisible call in
	 * addPluginButtonActionPerformed return and see the confirmation.
	 */
	private void confirmAddPluginButtonActionPerformed(java.awt.event.ActionEvent evt) {
		confirmDialog.setConfirmed(true);
		confirmDialog.setVisible(false);
	}

	/**
	 * Hides the dialog with the flag false, so no plugin is added.
	 */
	private void cancelAddPluginButtonActionPerformed(java.awt.event.ActionEvent evt) {
		confirmDialog.setConfirmed(false);
		confirmDialog.setVisible(false);
	}

	/**
	 * Only hides the dialog. The parameter name is checked and stored by
	 * addPluginParamButtonActionPerformed once its blocking setVisible call returns.
	 */
	private void confirmAddParamButtonActionPerformed(java.awt.event.ActionEvent evt) {
		addParamDialog.setVisible(false);
	}
}
