/*
 * Lets a table cell hold a port or dependency value, built afresh when editing stops. The table
 * calls getTableCellEditorComponent, which records the cell's resource, its bundle file and the
 * row's id and title. The user then types a path, picks a bundle file from the button's menu, or
 * adds one from disk. getCellEditorValue turns the text and the chosen file into a new
 * ConfigurationResource. setConfiguration and setBundleFiles are read during editing: the first
 * decides the reference type, the second the files offered.
 */
package org.telnovel.desktop.gui.util.data;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.resource.ConfigurationResource;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;

/**
 * Edits the value of one port (data configuration) or dependency (environment configuration):
 * typed in as text, or one of the configuration's bundle files, or a file from disk that is then
 * added to those bundle files. The value is a ConfigurationResource referring to the row's port.
 */
public class FileCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    /**
     * Owner of the file chooser and of the error dialogs.
     */
    private Component parent;
    /**
     * Only its type is read: an environment configuration gets Dependency references, anything
     * else, null included, gets InputPort ones.
     */
    private Configuration configuration;
    private Set<BundleFile> bundleFiles;

    private JPanel panel = new JPanel(new BorderLayout());
    private JTextField valueField = new JTextField();
    private JButton fileButton = new JButton("...");
    private JFileChooser chooser = new JFileChooser();

    /**
     * The cell's value when editing began; nothing here changes it, it is only cloned.
     */
    private ConfigurationResource resource;
    /**
     * Bundle file the value points at; set by choose, and cleared in getCellEditorValue when the
     * text no longer matches its name.
     */
    private BundleFile chosenFile;
    /**
     * Read from model columns 0 and 1; they name the reference made for a value that has none.
     */
    private String rowId;
    private String rowTitle;

    public FileCellEditor(Component parent) {
        this.parent = parent;
        fileButton.setToolTipText("Choose a file");
        fileButton.setPreferredSize(new Dimension(25, 18));
        fileButton.addActionListener(this);
        // Enter in the field ends the edit, so the table stores what getCellEditorValue returns.
        valueField.addActionListener(e -> stopCellEditing());
        panel.add(valueField, BorderLayout.CENTER);
        panel.add(fileButton, BorderLayout.LINE_END);
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * The files offered, and the set files chosen from disk are added to.
     */
    public void setBundleFiles(Set<BundleFile> bundleFiles) {
        this.bundleFiles = bundleFiles;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        resource = value instanceof ConfigurationResource ? (ConfigurationResource) value : null;
        chosenFile = resource == null ? null : resource.getBundleFile();
        // Columns 0 and 1 are read from the model row, so sorting or filtering the view does not
        // pick another row's id; both columns must hold Strings.
        int modelRow = table.convertRowIndexToModel(row);
        rowId = (String) table.getModel().getValueAt(modelRow, 0);
        rowTitle = (String) table.getModel().getValueAt(modelRow, 1);
        valueField.setText(resource == null ? "" : resource.getPath());
        return panel;
    }

    /**
     * A copy of the edited value (the table's own stays untouched until the edit stops), or null
     * when the value was emptied.
     */
    @Override
    public Object getCellEditorValue() {
        String path = valueField.getText();
        // Empty text with no chosen file clears the cell.
        if ((path == null || path.isEmpty()) && chosenFile == null) {
            return null;
        }
        // Cloning leaves the table's resource untouched until the table stores the returned value;
        // the path given to a new resource is set again below.
        ConfigurationResource edited = resource != null ? resource.clone() : new ConfigurationResource(path);
        // An existing reference is kept; only a value without one gets a new reference.
        if (edited.getReferableResource() == null) {
            ReferableResource reference;
            if (configuration != null && configuration.getType() == Configuration.ConfigType.ENVIRONMENT_CONFIGURATION) {
                reference = new Dependency(rowId);
            } else {
                reference = new InputPort(rowId);
            }
            reference.setTitle(rowTitle);
            edited.setReferableResource(reference);
        }
        // a typed value other than the chosen file's name stands alone
        if (chosenFile != null && !chosenFile.getFilename().equals(path)) {
            // Example: with data.csv chosen and other.csv typed, the result has path other.csv and
            // no bundle file; the field is cleared as well, so later calls agree.
            chosenFile = null;
        }
        edited.setBundleFile(chosenFile);
        edited.setPath(path);
        return edited;
    }

    /**
     * Putting the file's name in the field is what lets getCellEditorValue keep the file; stopping
     * the edit then makes the table read the value.
     */
    private void choose(BundleFile file) {
        chosenFile = file;
        valueField.setText(file.getFilename());
        stopCellEditing();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A fresh menu on each click, so files added to the set since the last click show up.
        JPopupMenu menu = new JPopupMenu();
        if (bundleFiles != null) {
            // Sorted by filename; two files with one name give a single entry, the one met last.
            TreeMap<String, BundleFile> sorted = new TreeMap<String, BundleFile>();
            for (BundleFile f : bundleFiles) {
                sorted.put(f.getFilename(), f);
            }
            for (final BundleFile f : sorted.values()) {
                JMenuItem item = new JMenuItem(f.getFilename());
                item.addActionListener(ev -> choose(f));
                menu.add(item);
            }
            // Added whenever a set was given, even an empty one.
            menu.addSeparator();
        }
        JMenuItem browse = new JMenuItem("File from disk...");
        browse.addActionListener(ev -> {
            if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
                File file = chooser.getSelectedFile();
                try {
                    BundleFile bundleFile = new BundleFile(file, "");
                    bundleFile.setType(BundleFile.FileType.INPUT_FILE);
                    // The new file goes into the shared set, so it is offered next time and the
                    // set's owner sees it.
                    if (bundleFiles != null) {
                        bundleFiles.add(bundleFile);
                    }
                    choose(bundleFile);
                } catch (TELNOVELDesktopIOException ex) {
                    // When the BundleFile can't be made, an error dialog shows and the edit is
                    // cancelled, keeping the old value.
                    JOptionPane.showMessageDialog(parent, ex.getMessage() + ": " + ex.getFilename());
                    cancelCellEditing();
                }
            } else {
                // Closing the chooser without a file also cancels the edit.
                cancelCellEditing();
            }
        });
        menu.add(browse);
        // Shown just below the button.
        menu.show(fileButton, 0, fileButton.getHeight());
    }
}
