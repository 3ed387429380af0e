/*
 * Edits authors in a two-column table model whose rows become Author objects in getAuthors. Every
 * model change marks the panel modified through tableChanged. setAuthors and clearAuthors reset
 * the mark after their own row changes, and setModificationsPresent lets the owner reset it after
 * saving. The add and remove buttons work on the same model.
 */
package org.telnovel.desktop.gui.util.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.telnovel.desktop.data.description.workflow.Author;
import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * Edits a list of authors, one table row (name, e-mail) each.
 */
public class AuthorPanel extends JPanel implements ActionListener, TableModelListener {

    /**
     * Set by any model event, including the rows setAuthors adds, which is why the loaders clear
     * it last.
     */
    private boolean modificationsPresent = false;
    private DefaultTableModel authorTableModel = new DefaultTableModel(0, 0);
    private JTable authorTable = new JTable(authorTableModel);
    /**
     * The icons are read when the panel is built, so InterfaceUtils.initImages must run first or
     * the buttons show none.
     */
    private JButton addAuthor = new JButton(InterfaceUtils.ADD_ICON);
    private JButton removeAuthor = new JButton(InterfaceUtils.REMOVE_ICON);

    public AuthorPanel() {
        setLayout(new BorderLayout(2, 2));
        authorTableModel.addColumn("Name");
        authorTableModel.addColumn("Email");
        authorTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Registered after the columns are added, so building the panel does not count as a
        // change.
        authorTableModel.addTableModelListener(this);
        addAuthor.setToolTipText("Add Author");
        removeAuthor.setToolTipText("Remove Author");
        addAuthor.setPreferredSize(new Dimension(20, 20));
        removeAuthor.setPreferredSize(new Dimension(20, 20));
        addAuthor.addActionListener(this);
        removeAuthor.addActionListener(this);

        JPanel buttons = new JPanel();
        buttons.add(addAuthor);
        buttons.add(removeAuthor);
        JPanel header = new JPanel(new BorderLayout());
        header.add(new JLabel("Authors:"), BorderLayout.LINE_START);
        header.add(buttons, BorderLayout.LINE_END);
        JScrollPane scroller = new JScrollPane(authorTable);
        scroller.setPreferredSize(new Dimension(250, 70));
        add(header, BorderLayout.PAGE_START);
        add(scroller, BorderLayout.CENTER);
    }

    public void setAuthors(List<Author> authors) {
        clearAuthors();
        if (authors != null) {
            for (Author a : authors) {
                authorTableModel.addRow(new Object[]{a.getName(), a.getEmail()});
            }
        }
        // Cleared after the rows go in, since each addRow has already set it.
        modificationsPresent = false;
    }

    /**
     * The authors in the table; rows without a name are left out.
     */
    public List<Author> getAuthors() {
        // Commits a cell still being typed in, so its text is read below rather than lost.
        if (authorTable.isEditing()) {
            authorTable.getCellEditor().stopCellEditing();
        }
        List<Author> authors = new ArrayList<Author>();
        for (int i = 0; i < authorTableModel.getRowCount(); i++) {
            Object name = authorTableModel.getValueAt(i, 0);
            Object email = authorTableModel.getValueAt(i, 1);
            // Example: the row (" Ann ", "") gives Author("Ann", null); the row ("", "a@b") is
            // dropped.
            if (name != null && !name.toString().trim().isEmpty()) {
                String mail = email == null ? "" : email.toString().trim();
                authors.add(new Author(name.toString().trim(), mail.isEmpty() ? null : mail));
            }
        }
        return authors;
    }

    public void clearAuthors() {
        // Removing row 0 until none remain empties the model; each removal fires tableChanged.
        while (authorTableModel.getRowCount() > 0) {
            authorTableModel.removeRow(0);
        }
        modificationsPresent = false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        authorTable.setEnabled(enabled);
        addAuthor.setEnabled(enabled);
        removeAuthor.setEnabled(enabled);
    }

    public boolean isModificationsPresent() {
        return modificationsPresent;
    }

    public void setModificationsPresent(boolean modificationsPresent) {
        this.modificationsPresent = modificationsPresent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addAuthor) {
            // The placeholder name is not blank, so it becomes an author unless the user renames
            // or blanks it.
            authorTableModel.addRow(new Object[]{"New Author", ""});
        } else if (e.getSource() == removeAuthor) {
            int row = authorTable.getSelectedRow();
            if (row >= 0) {
                // The selection is a view index; it is mapped to the model before the row is
                // removed.
                authorTableModel.removeRow(authorTable.convertRowIndexToModel(row));
            }
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // Any cell edit, added row or removed row sets the mark.
        modificationsPresent = true;
    }
}
