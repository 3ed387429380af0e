package org.telnovel.desktop.gui.panel.workflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.Configuration.ConfigType;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.PopupSelectionWindow;
import org.telnovel.desktop.gui.util.data.FileCellEditor;
import org.telnovel.desktop.gui.util.panel.AuthorPanel;
import org.telnovel.desktop.gui.util.panel.FilePanel;
import org.telnovel.desktop.gui.util.panel.KeywordPanel;

/**
 * The panel that handles all Configuration modifications. This can be data or
 * environment configurations.
 */
public class WorkflowDataPanel extends JPanel implements ActionListener, FocusListener, CellEditorListener {

    // Existence of Modifications for Saving
    private boolean modificationsPresent = false;

    // Workflow Implementation information (Inputs and Dependencies)
    WorkflowImplementation implementation;
    List<Configuration> configurationList;

    // Selected Parameter Configuration
    Configuration configuration;

    // Configuration Panel Objects
    private JComboBox configurations = new JComboBox();
    private JButton addConfiguration = new JButton(InterfaceUtils.ADD_ICON);
    private JButton saveConfiguration = new JButton(InterfaceUtils.SAVE_ICON);
    private JButton removeConfiguration = new JButton(InterfaceUtils.REMOVE_ICON);

    // Configuration Objects
    private JTextField titleField = new JTextField(25);
    private JTextArea description = new JTextArea();
    private AuthorPanel authorPanel = new AuthorPanel();
    private KeywordPanel keywordPanel = new KeywordPanel();
    private FilePanel filePanel = new FilePanel(new Dimension(300, 300));

    // Parameter Table Objects
    private DefaultTableModel portTableModel = new DefaultTableModel(0, 0);
    private JTable portTable = new JTable(portTableModel) {

        public boolean isCellEditable(int rowIndex, int colIndex) {
            // Only the third column (the input value) can be edited; the ID and title columns come
            // from the implementation and stay read-only.
            return colIndex == 2;
        }
    };

    /**
     * One shared editor serves every cell of the input column. This panel is passed in, and is
     * also registered as its listener, so that edits are reported back here.
     */
    private FileCellEditor fileCellEditor = new FileCellEditor(this);


    /**
     * Blank creator. When an implementation is set the display will be populated.
     */
    public WorkflowDataPanel() {
        createContent();
    }

    /**
     * Populates the panel with the given configurations of a workflow implementation.
     *
     * @param implementation The workflow implementation. This object is remembered in the panel.
     * @param configurationList The configurations offered for selection. This list is remembered in the panel.
     */
    public void setBundle(WorkflowImplementation implementation, List<Configuration> configurationList) {
        // Implementation and configurations 'remembered' for further operations
        this.implementation = implementation;
        this.configurationList = configurationList;

        // Add configurations to selection menu
        for (AggregatedResource c : configurationList) {
            // Each entry is cast to Configuration. An aggregated resource of any other type in the
            // list would throw ClassCastException here.
            configurations.addItem((Configuration) c);
        }

        // Display the table for the current configuration if there is any
        redrawTree();

        // This call runs with whatever configuration is already selected. Adding the first item to
        // the combo box fires its action event, which has already set a configuration by this
        // point.
        setInputEnabled(true);
    }

    /**
     * Draws a new Configuration in the panel.
     *
     * @param configuration The configuration object that is to be set in the panel.
     */
    public void setConfiguration(Configuration configuration) {

        // Clear any existing data.
        clearConfiguration();

        // Set no modifications present
        modificationsPresent = false;

        // Remember the configuration for further operations
        this.configuration = configuration;

        // Populate Configuration Fields
        if (configuration != null) {
            titleField.setText(this.configuration.getTitle());
            description.setText(this.configuration.getDescription());
            authorPanel.setAuthors(this.configuration.getAuthors());
            keywordPanel.setKeywords(this.configuration.getKeywords());
            // The bundle files have to be set before redrawTree, because redrawTree hands
            // filePanel's bundle files to the cell editor.
            filePanel.setBundleFiles(this.configuration);

            // Display the table for the new configuration
            redrawTree();

            // This comes after the configuration is assigned, because the enabled state of save,
            // remove and the detail fields depends on the configuration being non-null. A null
            // configuration leaves the controls as clearConfiguration left them.
            setInputEnabled(true);
        }
    }

    /**
     * Clears all data in the panel and resets the attributes.
     */
    public void clearBundle() {

        // Reset Attributes and Tables
        implementation = null;
        configurationList = null;
        // The configuration is cleared before the combo box is emptied. With configuration already
        // null, the action event fired by removeAllItems finds nothing to prompt a save for.
        clearConfiguration();

        // Clear the Configuration Combo Box
        configurations.removeAllItems();
        removeConfiguration.setEnabled(false);

        // Clear Overarching Objects
        authorPanel.clearAuthors();
        keywordPanel.clearKeywords();
        keywordPanel.setButtons(false);
        filePanel.clearAggregatedResource();

        setInputEnabled(false);
    }

    /**
     * Clears data in the Configuration section of the panel.
     */
    public void clearConfiguration() {

        // Reset Attributes and Tables
        while (portTableModel.getRowCount() > 0) {
            // Rows are removed from the front until none are left. This clears the table without
            // changing its column structure, which the column editors and widths depend on.
            portTableModel.removeRow(0);
        }

        // Clear Parameter Panel Objects
        titleField.setText(null);
        description.setText(null);
        authorPanel.clearAuthors();
        keywordPanel.clearKeywords();
        filePanel.clearAggregatedResource();

        // Clear the Current Parameter Configuration
        configuration = null;
    }

    /**
     * Creates the main panel. This method is called by the WorkflowDataPanel constructor.
     */
    private void createContent() {

        // Assemble the Configuration Selection Panel ----------------------------------------------------
        JPanel configurationButtons = new JPanel();
        addConfiguration.setToolTipText("Add Configuration");
        saveConfiguration.setToolTipText("Save Configuration");
        removeConfiguration.setToolTipText("Remove Configuration");
        addConfiguration.addActionListener(this);
        saveConfiguration.addActionListener(this);
        removeConfiguration.addActionListener(this);
        addConfiguration.setPreferredSize(new Dimension(20, 20));
        saveConfiguration.setPreferredSize(new Dimension(20, 20));
        removeConfiguration.setPreferredSize(new Dimension(20, 20));
        configurationButtons.add(addConfiguration);
        configurationButtons.add(saveConfiguration);
        configurationButtons.add(removeConfiguration);
        addConfiguration.setEnabled(false);
        saveConfiguration.setEnabled(false);
        removeConfiguration.setEnabled(false);
        JPanel configurationPanel = new JPanel();
        configurationPanel.setLayout(new BoxLayout(configurationPanel, BoxLayout.X_AXIS));
        configurationPanel.add(new JLabel("Available Configurations:"));
        configurations.setPreferredSize(new Dimension(630, 20));
        configurations.setMaximumSize(configurations.getPreferredSize());
        configurationPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        configurationPanel.add(configurations);
        configurationPanel.add(configurationButtons);
        configurations.addActionListener(this);

        // The file panel gets a reference back to this panel, presumably so it can report changes
        // to it.
        filePanel.setParent(this);

        // Configuration Details Display
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(InterfaceUtils.addField(titleField, "Title"));
        titleField.addFocusListener(this);
        leftPanel.add(InterfaceUtils.addArea(description, "Description", 120));
        description.addFocusListener(this);
        leftPanel.add(filePanel);

        // Parameter Table Display
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));

        JPanel inputHeader = new JPanel();
        inputHeader.setLayout(new BorderLayout());
        JLabel inLabel = new JLabel("Input Data:");
        inputHeader.add(inLabel, BorderLayout.LINE_START);

        // Assemble the Parameter Panel ----------------------------------------------------
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));

        //Input configuration table
        portTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The column order ID, Title, Input has to match the array from listDataDetails, because
        // redrawTree writes the resource into index 2. The columns must also exist before
        // getColumn(0..2) is called below.
        portTableModel.addColumn("ID");
        portTableModel.addColumn("Title");
        portTableModel.addColumn("Input");
        JScrollPane inputScroller = new JScrollPane(portTable);
        inputScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inputScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        portTable.setFillsViewportHeight(true);
        portTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        portTable.setEnabled(true);

        TableColumn idColumn = portTable.getColumnModel().getColumn(0);
        idColumn.setPreferredWidth(70);
        TableColumn titleColumn = portTable.getColumnModel().getColumn(1);
        titleColumn.setPreferredWidth(160);

        TableColumn portInputColumn = portTable.getColumnModel().getColumn(2);
        // This editor is installed only on column 2, the same column that isCellEditable allows to
        // be edited.
        portInputColumn.setCellEditor(fileCellEditor);
        fileCellEditor.addCellEditorListener(this);
        portInputColumn.setPreferredWidth(300);

        inputScroller.setPreferredSize(new Dimension(300, 450));
        inputPanel.add(inputHeader);
        inputPanel.add(inputScroller);
        rightPanel.add(inputPanel);

        JPanel bodyPanel = new JPanel();
        bodyPanel.setLayout(new BoxLayout(bodyPanel, BoxLayout.X_AXIS));
        // leftPanel has not been laid out yet, so getHeight() is 0 here and this effectively sets
        // only the width.
        leftPanel.setPreferredSize(new Dimension(100, leftPanel.getHeight()));
        bodyPanel.add(leftPanel);
        bodyPanel.add(Box.createRigidArea(new Dimension(10, 0)));
        bodyPanel.add(rightPanel);

        // Overall Panel Display
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(configurationPanel);
        add(bodyPanel);

        // Disable inputs till set
        setInputEnabled(false);
    }

    /**
     * Writes the changes made in this panel to the current configuration and adds
     * the configuration to the implementation's aggregated resources if it is not there yet.
     */
    public void set() {
        // If configuration is null, this whole block is skipped, but the check for presence below
        // still dereferences configuration and implementation.
        if (configuration != null) {

            configuration.setModified(new Date());
            configuration.setAuthors(authorPanel.getAuthors());
            configuration.setTitle(titleField.getText().trim());
            configuration.setDescription(description.getText().trim());
            configuration.setBundleFiles(filePanel.getBundleFiles());
            configuration.setKeywords(keywordPanel.getKeywords());

            if (portTable.isEditing()) {
                portTable.getCellEditor().stopCellEditing();
            }
            List<ConfigurationResource> resources = new ArrayList<ConfigurationResource>();
            for (int i = 0; i < portTableModel.getRowCount(); i++) {
                // Column 2 holds a ConfigurationResource (a clone put there by redrawTree or by the
                // editor), or null for a port or dependency without a value, which is left out.
                ConfigurationResource resource = (ConfigurationResource) portTableModel.getValueAt(i, 2);
                if (resource != null)
                    resources.add(resource);
            }
            configuration.setResources(resources);

        }

        boolean present = false;
        for (AggregatedResource ar : implementation.getAggregatedResources()) {
            // UUIDs are compared by value, so two equal values match even if they are distinct
            // objects.
            if (ar instanceof Configuration && Objects.equals(ar.getUuid(), configuration.getUuid())) {
                present = true;
            }
        }
        if (!present) {
            // The configuration is appended only once, so saving again does not add a duplicate
            // aggregated resource.
            implementation.getAggregatedResources().add(configuration);
        }
    }

    /**
     * The combo box and the add button follow the enabled argument. Every other control depends
     * only on whether a configuration is selected. Remove also needs the configuration to be
     * editable.
     */
    private void setInputEnabled(Boolean enabled) {
        configurations.setEnabled(enabled);
        addConfiguration.setEnabled(enabled);
        removeConfiguration.setEnabled(configuration != null && configuration.isEditable());
        saveConfiguration.setEnabled(configuration != null);
        titleField.setEnabled(configuration != null);
        description.setEnabled(configuration != null);
        authorPanel.setEnabled(configuration != null);
        keywordPanel.setEnabled(configuration != null);
        filePanel.setEnabled(configuration != null);
    }

    /**
     * When a button has been pressed, this method provides user feedback through either a popup warning
     * or popup selection menu before performing the selected option.
     *
     * @param event The button press event.
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == addConfiguration) {
            PopupSelectionWindow popupSelectionWindow = new PopupSelectionWindow(this, "Select Configuration Type", "Select the type of Configuration:");
            JRadioButton opt1 = popupSelectionWindow.addButton(new JRadioButton("Create a Data Configuration"));
            JRadioButton opt2 = popupSelectionWindow.addButton(new JRadioButton("Create an Environment Configuration"));
            opt1.setSelected(true);
            int reply = popupSelectionWindow.makeSelection();
            if (reply == 0) {
                // Data configuration is the default if neither radio button reports being
                // selected.
                ConfigType configType = ConfigType.DATA_CONFIGURATION;
                if (opt1.isSelected()) configType = ConfigType.DATA_CONFIGURATION;
                else if (opt2.isSelected()) configType = ConfigType.ENVIRONMENT_CONFIGURATION;
                // A newly created configuration is always editable, so the user can later remove
                // it.
                Configuration configuration = new Configuration(configType);
                configuration.setEditable(true);
                configurations.addItem(configuration);
                // The configuration is added to the list before it is selected. Selecting it fires
                // the combo action, which prompts to save the previous configuration and then
                // displays this one. The new configuration reaches the implementation only when it
                // is saved through set().
                configurationList.add(configuration);
                configurations.setSelectedItem(configuration);
            }

        } else if (event.getSource() == removeConfiguration) {
            if (configuration.isEditable()) {
                // The reference is held here because clearConfiguration sets the field to null.
                Configuration iWasJustLeaving = configuration;
                clearConfiguration();
                removeConfiguration.setEnabled(false);
                setInputEnabled(true);

                configurationList.remove(iWasJustLeaving);
                implementation.getAggregatedResources().remove(iWasJustLeaving);
                // removeItem changes the selection and fires the combo action. Since configuration
                // is already null, promptSave does nothing and the newly selected item gets
                // displayed.
                configurations.removeItem(iWasJustLeaving);
            }

        } else if (event.getSource() == saveConfiguration) {
            int reply = JOptionPane.showConfirmDialog(
                    this, "Save Configuration Changes?", "Save Changes", JOptionPane.YES_NO_OPTION);

            if (reply == JOptionPane.YES_OPTION) {
                set();
                // This resets the flag on the sub panels too, so the next switch does not ask
                // again about changes that were just saved.
                setModificationsPresent(false);
            }

        } else if (event.getSource() == configurations) {
            // The save prompt runs against the old configuration, before setConfiguration replaces
            // it with the selected item, which may be null.
            promptSave();
            setConfiguration((Configuration) configurations.getSelectedItem());
        }
    }

    /**
     * Redraws the contents of the input table in the GUI according to the data in memory.
     */
    public void redrawTree() {
        // Remove all items from input table
        while (portTableModel.getRowCount() > 0) {
            portTableModel.removeRow(0);
        }

        // Add all ports or dependencies to input table
        if (implementation != null && configuration != null) {

            fileCellEditor.setConfiguration(configuration);
            // The editor needs the configuration and the current bundle files before any row shows
            // up, so that input cells can offer those files.
            fileCellEditor.setBundleFiles(filePanel.getBundleFiles());

            if (configuration.getType() == ConfigType.DATA_CONFIGURATION) {
                // Data configurations list the signature's ports, and environment configurations
                // list the dependencies. Each row takes its input from the resource with the same
                // ID.
                for (ReferableResource r : implementation.getSignature().getPorts()) {
                    Object[] row = r.listDataDetails();
                    for (ConfigurationResource pr : configuration.getResources()) {
                        if (r.getId().equals(pr.getReferableResource().getId())) {
                            // A clone goes into the table, so edits stay out of the configuration
                            // until set() writes the resources back. If several resources share an
                            // ID, the last one wins.
                            row[2] = pr.clone();
                        }
                    }
                    portTableModel.addRow(row);
                }
            } else if (configuration.getType() == ConfigType.ENVIRONMENT_CONFIGURATION) {
                for (ReferableResource r : implementation.getDependencies()) {
                    Object[] row = r.listDataDetails();
                    for (ConfigurationResource pr : configuration.getResources()) {
                        if (r.getId().equals(pr.getReferableResource().getId())) {
                            row[2] = pr.clone();
                        }
                    }
                    portTableModel.addRow(row);
                }
            }
        }
    }

    /**
     * This method will prompt a user whether to save the current configuration before
     * some action (like switching configuration).
     */
    public void promptSave() {

        if (configuration != null) {
            // Changes count if they are flagged here or in any of the file, keyword or author sub
            // panels.
            if (modificationsPresent || filePanel.isModificationsPresent() || keywordPanel.isModificationsPresent() || authorPanel.isModificationsPresent()) {

                int reply = JOptionPane.showConfirmDialog(
                        this, "Save Configuration Changes?", "Save Changes", JOptionPane.YES_NO_OPTION);

                if (reply == JOptionPane.YES_OPTION) {
                    set();
                }
            }
        }
    }

    /**
     * Sets whether modifications are present in this panel and its sub panels.
     *
     * @param modificationsPresent Is a boolean representing whether a modification is present or not.
     */
    public void setModificationsPresent(boolean modificationsPresent) {
        this.modificationsPresent = modificationsPresent;
        filePanel.setModificationsPresent(modificationsPresent);
        authorPanel.setModificationsPresent(modificationsPresent);
        keywordPanel.setModificationsPresent(modificationsPresent);
    }

    /**
     * Functional Override. Not used.
     */
    public void focusGained(FocusEvent e) {
    }

    /**
     * Marks a modification as present when the title or description field loses focus
     * with a value differing from the configuration's.
     *
     * @param event The object that focus has been taken from.
     */
    public void focusLost(FocusEvent event) {
        if (configuration != null) {
            if (event.getSource() == titleField) {
                // The comparison is against the stored value, so focusing and leaving a field
                // without editing it does not mark it as modified.
                if (!titleField.getText().equals(configuration.getTitle()))
                    modificationsPresent = true;
            }
            if (event.getSource() == description) {
                if (!description.getText().equals(configuration.getDescription()))
                    modificationsPresent = true;
            }
        }
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        filePanel.redrawTree();
        // Any completed cell edit counts as a modification, even if the value did not change. A
        // cancelled edit only refreshes the file panel.
        modificationsPresent = true;
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
        filePanel.redrawTree();
    }

}
