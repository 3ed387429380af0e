/*
 * Strategy editor that gives each link its own bandwidth, shown in a table with one row per link
 * in list order, so row i matches link i.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.execution.Link;
import fr.callalin.i3s.moteur2.execution.Workflow;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Strategy editor with a bandwidth of its own for each link, in a table of the links.
 */
public class SmartStrategyEditor extends Strategy {
    private DefaultTableModel model;
    private JTable linksjTable;

    public SmartStrategyEditor(int strategy, Workflow workflow) {
        super(strategy, workflow);
        initComponents();
    }

    /**
     * The values go to the links by position.
     */
    @Override
    public void setBandwidth(double[] _bwd) {
        for (int i = 0; i < links.size(); i++) {
            links.get(i).setBandwidth(_bwd[i]);
            // Column 2 holds the bandwidth as text, the form the table edits and saveOptions
            // parses.
            model.setValueAt(Double.toString(_bwd[i]), i, 2);
        }
    }

    private void initComponents() {
        model = new DefaultTableModel(new Object[] {"Source", "Destination", "Bandwidth (Mbps)"}, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Source and destination stay read-only.
                return column == 2;
            }
        };
        for (Link link : links)
            model.addRow(new Object[] {link.getSource(), link.getDest(), Double.toString(link.getBandwidth())});
        linksjTable = new JTable(model);
        setLayout(new BorderLayout());
        add(new JScrollPane(linksjTable), BorderLayout.CENTER);
    }

    @Override
    public void saveOptions() {
        // Stopping the editor first commits a cell still being typed into the model.
        if (linksjTable.isEditing())
            linksjTable.getCellEditor().stopCellEditing();
        for (int i = 0; i < links.size(); i++) {
            try {
                links.get(i).setBandwidth(Double.parseDouble(model.getValueAt(i, 2).toString()));
            } catch (NumberFormatException e) {
                // Text that is not a number is replaced by the link's current bandwidth, and the
                // other rows still save.
                model.setValueAt(Double.toString(links.get(i).getBandwidth()), i, 2);
            }
        }
    }
}
