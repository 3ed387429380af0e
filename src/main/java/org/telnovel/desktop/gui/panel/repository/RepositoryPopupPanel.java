package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.telnovel.desktop.data.util.RepositoryEntry;

/**
 * Lists the entries of a repository listing (id and title) for the user to pick one.
 */
public class RepositoryPopupPanel extends JPanel {

    /**
     * Kept in table order: model row i is entries.get(i).
     */
    private List<RepositoryEntry> entries;
    private DefaultTableModel tableModel = new DefaultTableModel(0, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            // Read-only; the table is only for choosing.
            return false;
        }
    };
    private JTable table = new JTable(tableModel);

    /**
     * @param multipleSelection whether several entries may be selected at once
     */
    public RepositoryPopupPanel(String message, List<RepositoryEntry> entries, boolean multipleSelection) {
        this.entries = entries;
        setLayout(new BorderLayout(2, 2));
        tableModel.addColumn("Id");
        tableModel.addColumn("Title");
        for (RepositoryEntry e : entries) {
            // The Title column shows the entry's toString.
            tableModel.addRow(new Object[]{e.getHead(), e.toString()});
        }
        table.setSelectionMode(multipleSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        // The first row is preselected, so confirming without a click picks it. An empty list
        // leaves nothing selected, and getSelectedRow returns null.
        if (!entries.isEmpty()) {
            table.setRowSelectionInterval(0, 0);
        }
        JScrollPane scroller = new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(400, 200));
        add(new JLabel(message), BorderLayout.PAGE_START);
        add(scroller, BorderLayout.CENTER);
    }

    /**
     * The id (head) of the selected entry, or null when none is selected.
     */
    public String getSelectedRow() {
        // With multiple selection, only the lowest selected row counts.
        int row = table.getSelectedRow();
        // convertRowIndexToModel maps a view row to its model row. The two are identical unless a
        // sorter is set.
        return row < 0 ? null : entries.get(table.convertRowIndexToModel(row)).getHead();
    }
}
