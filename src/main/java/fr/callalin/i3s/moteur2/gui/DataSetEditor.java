/*
 * Dialog that edits a data set as tabs, one DataPanel per workflow input, each built from that
 * input's DataArray. The constructor creates the tabs from the data set's map, and addInput,
 * renameInput, removeInput and changeInputType keep them in step with the inputs by finding a tab
 * through the identity of its panel's Input. storeData copies each panel's tree root into a map
 * and hands it to the data set, warning about empty sources, and save runs it before writing to
 * the current file. The Save, Save As and Clear buttons and window closing all go through these
 * methods, and every tab component is cast to DataPanel, so only DataPanels may be added to
 * editorPane.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.data.DataArray;
import fr.callalin.i3s.moteur2.data.DataSet;
import fr.callalin.i3s.moteur2.processor.Input;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.LayoutStyle;
import javax.swing.tree.DefaultMutableTreeNode;

public class DataSetEditor extends JDialog {
    
    /**
     * Data set being edited; its input map supplies the tabs, and storeData writes the panel
     * contents back into it.
     */
    protected DataSet dataset;
    /**
     * Target of save; Save As replaces it and also sets the data set's file.
     */
    protected File file;
    protected JTabbedPane editorPane;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    
    /** Creates new form DataSetEditor */
    public DataSetEditor(JFrame parent, DataSet dataset, File workflowFile) {
        super(parent);
        this.dataset = dataset;
        file = workflowFile;
        
        initComponents();
        
        HashMap<Input, DataArray> map = dataset.getData();
        
        // Tabs follow the HashMap's key iteration order, so they are not tied to any input
        // ordering.
        for(Input input : map.keySet())
            addInput(input);
    }
    
    public void addInput(Input input) {
        // HashMap.get returns null when the input has no entry in the data set, and that null is
        // passed on to the panel.
        DataArray list = dataset.getData().get(input);
        // The title holds the name as it is now; renameInput must be called to refresh it after a
        // name change.
        editorPane.add("Input \"" + input.getName() + "\"", new DataPanel(input, list));
    }
    
    public void renameInput(Input input) {
        for(int i = 0; i < editorPane.getTabCount(); i++) {
            DataPanel panel = (DataPanel)editorPane.getComponentAt(i);
            // Matching is by reference, not equals, so only the same Input object finds its tab;
            // the loop stops at the first match and does nothing when none matches.
            if(panel.getInput() == input) {
                editorPane.setTitleAt(i, "Input \"" + input.getName() + "\"");
                return;
            }
        }
    }
    
    public void removeInput(Input input) {
        for(int i = 0; i < editorPane.getTabCount(); i++) {
            DataPanel panel = (DataPanel)editorPane.getComponentAt(i);
            if(panel.getInput() == input) {
                editorPane.remove(i);
                return;
            }
        }
    }
    
    public void changeInputType(Input input) {
        for(int i = 0; i < editorPane.getTabCount(); i++) {
            DataPanel panel = (DataPanel)editorPane.getComponentAt(i);
            if(panel.getInput() == input) {
                panel.setTypeLabel(input.getType());
                return;
            }
        }
    }
    
    /**
     * True as soon as any panel reports a change; false when there are no tabs.
     */
    public boolean isModified() {
        for(int i = 0; i < editorPane.getTabCount(); i++) {
            DataPanel panel = (DataPanel)editorPane.getComponentAt(i);
            if(panel.isModified())
                return true;
        }
        return false;
    }
    
    /**
     * storeData runs first so the panel contents reach the data set before it is written. The file
     * is written even when some source is empty. Modified flags are cleared only after a
     * successful write. The result is false if a value is invalid (nothing is written) or the
     * write fails, otherwise storeData's result.
     */
    public boolean save() {
        boolean ok;
        try {
            ok = storeData();
        } catch(IllegalArgumentException e) {
            showInvalidValue(e);
            return false;
        }
        // A failed write leaves the modified flags set, so isModified still reports unsaved work.
        if(dataset.write(file, this)) {
            for(int i = 0; i < editorPane.getTabCount(); i++) {
                DataPanel panel = (DataPanel)editorPane.getComponentAt(i);
                panel.setModified(false);
            }
            // ok is false here when some source was empty, so the Save buttons keep the dialog
            // open even though the file was written.
            return ok;
        }
        else
            return false;
    }
    
    /**
     * Builds a map from input to tree root for every tab whose root has at least one child, and
     * collects the names of the rest for a warning. Example: tabs A (two items), B (empty) and C
     * (null root) give a map holding only A, sources "B", "C" in quotes, and plural "s". The map
     * is stored even when partial or empty, and the result is true only when no source was empty.
     * Callers catch IllegalArgumentException around this method.
     */
    public boolean storeData() {
        String sources = null;
        String plural = "";
        HashMap<Input, DefaultMutableTreeNode> map =
                new HashMap<Input, DefaultMutableTreeNode>();
        
        for(int i = 0; i < editorPane.getTabCount(); i++) {
            DataPanel panel = (DataPanel)editorPane.getComponentAt(i);
            // Each panel is told to stop editing before its tree root is read.
            panel.stopEditing();
            DefaultMutableTreeNode node = panel.getTreeRoot();
            if(node != null && node.getChildCount() != 0)
                map.put(panel.getInput(), node);
            else
                if(sources == null)
                    sources = "\"" + panel.getInput().getName() + "\"";
                else {
                    sources = sources + ", \"" + panel.getInput().getName() + "\"";
                    // plural turns to "s" from the second empty source onward.
                    plural = "s";
                }
        }
        if(sources != null)
            JOptionPane.showMessageDialog(this,
                    "The data set is incomplete:\nempty data source for input processor"
                    + plural + " " + sources, "Empty data source" + plural,
                    JOptionPane.WARNING_MESSAGE);
        
        // Inputs with empty sources are not in this map.
        dataset.storeData(map);
        return (sources == null);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {//GEN-BEGIN:initComponents
        editorPane = new JTabbedPane();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();

        // Disposal follows the windowClosing callback, so closing the window stores the panels
        // into the data set but never writes the file.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        editorPane.setToolTipText("input data items for each workflow input");

        jButton1.setText("Save");
        jButton1.setToolTipText("save input data set to file");
        jButton1.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Clear");
        jButton2.setToolTipText("reset data set");
        jButton2.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton3.setText("Save As...");
        jButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(editorPane, GroupLayout.DEFAULT_SIZE, 352, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(editorPane, GroupLayout.DEFAULT_SIZE, 426, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton3)
                    .addComponent(jButton2))
                .addContainerGap())
        );
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
        // The dialog stays open when save returns false, whether from an invalid value, a failed
        // write or an empty source.
        if(save())
            dispose();
    }//GEN-LAST:event_jButton1ActionPerformed

    private void jButton2ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton2ActionPerformed
        // Confirmation is asked only when something is modified. Anything other than OK aborts,
        // including closing the confirm box (CLOSED_OPTION).
        if(isModified() && JOptionPane.showConfirmDialog(this,
                "This action will clear all data from all sources.\nAre you sure you want to continue?",
                "Unsaved data set", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            return;
        // Only the panels are cleared here; nothing is stored or written until a later storeData
        // or save.
        for(int i = 0; i < editorPane.getTabCount(); i++) {
            DataPanel panel = (DataPanel)editorPane.getComponentAt(i);
            panel.clear();
        }
    }//GEN-LAST:event_jButton2ActionPerformed

    private void formWindowClosing(WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        try {
            // An invalid value is reported but does not stop the close, since the dialog disposes
            // afterwards anyway.
            storeData();
        } catch(IllegalArgumentException e) {
            showInvalidValue(e);
        }
    }//GEN-LAST:event_formWindowClosing

    private void showInvalidValue(IllegalArgumentException e) {
        JOptionPane.showMessageDialog(this, e.getMessage(), "Invalid value",
                JOptionPane.ERROR_MESSAGE);
    }

    private void jButton3ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_jButton3ActionPerformed
        JFileChooser fc = new JFileChooser(file);
        if(fc.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            // Both this field and the data set's file are replaced before saving, so they keep the
            // new file even if the save then fails.
            file = fc.getSelectedFile();
            dataset.setFile(file);
            if(save())
                dispose();
        }
    }//GEN-LAST:event_jButton3ActionPerformed
    
}
