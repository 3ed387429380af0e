/*
 * Shows the stored repositories in an editable five-column table and writes the edits back to
 * DesktopProperties. The constructor reads repository.1, repository.2 and so on until an index has
 * no uri. The add button appends a default row. updateDetails renumbers the rows that have a URI
 * from 1 and removes stored entries numbered past them. Nothing is saved until updateDetails is
 * called.
 */
package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * Edits the remote locations kept in DesktopProperties (repository.N.name, .uri, .username,
 * .password, .servlet): a table row per repository, and a button adding a row.
 */
public class RepositoryDetailsPanel extends JPanel implements ActionListener {

    /**
     * The order matches the table columns: column k is stored under KEYS[k].
     */
    private static final String[] KEYS = {"name", "uri", "username", "password", "servlet"};

    private DefaultTableModel tableModel = new DefaultTableModel(0, 0) {
        @Override
        public Class<?> getColumnClass(int column) {
            // A Boolean column class makes the table render and edit Servlet as a checkbox.
            return column == 4 ? Boolean.class : String.class;
        }
    };
    private JTable table = new JTable(tableModel);
    private JButton addRepository;

    public RepositoryDetailsPanel() {
        InterfaceUtils.initImages();
        setLayout(new BorderLayout(2, 2));
        tableModel.addColumn("Name");
        tableModel.addColumn("URI");
        tableModel.addColumn("Username");
        tableModel.addColumn("Password");
        tableModel.addColumn("Servlet");
        // Loading stops at the first index without a uri, so with 1, 2 and 4 stored, only two rows
        // appear.
        for (int i = 1; DesktopProperties.getProperty(key(i, "uri")) != null; i++) {
            Object[] row = new Object[KEYS.length];
            // The first four columns are text; servlet is parsed separately below.
            for (int k = 0; k < 4; k++) {
                row[k] = DesktopProperties.getProperty(key(i, KEYS[k]));
            }
            // A missing or unrecognised value gives false.
            row[4] = Boolean.parseBoolean(DesktopProperties.getProperty(key(i, "servlet")));
            tableModel.addRow(row);
        }
        addRepository = new JButton(InterfaceUtils.ADD_ICON);
        addRepository.setToolTipText("Add Location");
        addRepository.setPreferredSize(new Dimension(20, 20));
        addRepository.addActionListener(this);

        JPanel header = new JPanel(new BorderLayout());
        header.add(new JLabel("Remote Locations:"), BorderLayout.LINE_START);
        header.add(addRepository, BorderLayout.LINE_END);
        JScrollPane scroller = new JScrollPane(table);
        scroller.setPreferredSize(new Dimension(600, 150));
        add(header, BorderLayout.PAGE_START);
        add(scroller, BorderLayout.CENTER);
    }

    /**
     * For example, key(2, "uri") gives "repository.2.uri".
     */
    private static String key(int index, String name) {
        return "repository." + index + "." + name;
    }

    /**
     * Stores the rows, in table order, as repositories 1, 2, ...; rows without a URI are skipped,
     * and stored repositories numbered past the last row kept are removed.
     */
    public void updateDetails() {
        if (table.isEditing()) {
            // Commits a cell still being edited, so the model read below holds the typed value.
            table.getCellEditor().stopCellEditing();
        }
        // index counts only the rows that are kept. Rows A, blank, C are stored as 1 and 2.
        int index = 1;
        for (int r = 0; r < tableModel.getRowCount(); r++) {
            Object uri = tableModel.getValueAt(r, 1);
            if (uri == null || uri.toString().trim().isEmpty()) {
                continue;
            }
            for (int k = 0; k < KEYS.length; k++) {
                Object value = tableModel.getValueAt(r, k);
                // Null becomes "" and text is trimmed. The checkbox is stored as "true" or
                // "false". Each setProperty call rewrites the settings file.
                DesktopProperties.setProperty(key(index, KEYS[k]), value == null ? "" : value.toString().trim());
            }
            index++;
        }
        // For example, with four stored and two kept, index starts at 3, clears 3 and 4, and stops
        // at 5, which has no uri.
        for (; DesktopProperties.getProperty(key(index, "uri")) != null; index++) {
            for (String name : KEYS) {
                DesktopProperties.setProperty(key(index, name), null);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The new row is named after its position and has an empty URI, so updateDetails skips it
        // until a URI is typed.
        tableModel.addRow(new Object[]{"Repository " + (tableModel.getRowCount() + 1), "", "", "", Boolean.TRUE});
    }
}
