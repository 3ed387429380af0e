/*
 * Shows how remote and local signatures compare, as a seven-column table built from a
 * SignatureResult. Each SignaturePair becomes one row through listDetails(). The middle column is
 * drawn as a coloured status cell in place of text. The table model is created empty and gets its
 * columns in the constructor, before any rows are added.
 */
package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.validation.SignaturePair;
import org.telnovel.desktop.data.description.validation.SignatureResult;

public class SignatureComparisonPanel extends JPanel{

    /**
     * Starts with zero rows and zero columns, and the constructor then adds the seven columns by
     * name.
     */
    private DefaultTableModel signatureTableModel = new DefaultTableModel(0, 0);
    private JTable signatureTable = new JTable(signatureTableModel);

    public SignatureComparisonPanel(final SignatureResult signatureResult){
        JPanel repositoryHeader = new JPanel();
        repositoryHeader.setLayout(new BorderLayout());
        repositoryHeader.add(new JLabel("Validations Results:"), BorderLayout.PAGE_START);

        JPanel titles = new JPanel();
        GridLayout experimentLayout = new GridLayout(0, 2);
        titles.setLayout(experimentLayout);
        titles.add(new JLabel("Remote Signature"));
        titles.add(new JLabel("Local Signature"));
        repositoryHeader.add(new JLabel("Validations Results:"), BorderLayout.PAGE_END);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        signatureTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns 0 to 2 and 4 to 6 repeat Id, Title and Type, with a status column at index 3
        // between them. The array from listDetails() must follow this order, with an Integer at
        // index 3.
        signatureTableModel.addColumn("Id");
        signatureTableModel.addColumn("Title");
        signatureTableModel.addColumn("Type");
        signatureTableModel.addColumn(" ");
        signatureTableModel.addColumn("Id");
        signatureTableModel.addColumn("Title");
        signatureTableModel.addColumn("Type");
        // The 600 by 350 preferred size sets the visible area, and setFillsViewportHeight lets the
        // table fill it even when it has few rows.
        JScrollPane authorScroller = new JScrollPane(signatureTable);
        signatureTable.setFillsViewportHeight(true);
        authorScroller.setPreferredSize(new Dimension(600, 350));
        add(repositoryHeader);
        add(authorScroller);

        signatureTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        signatureTable.getColumnModel().getColumn(1).setPreferredWidth(100);
        signatureTable.getColumnModel().getColumn(2).setPreferredWidth(100);

        // Column 3 is the status column, which is kept 5 pixels wide and shows colour only.
        TableColumn urlColumn = signatureTable.getColumnModel().getColumn(3);
        urlColumn.setPreferredWidth(5);

        urlColumn.setCellRenderer(new DefaultTableCellRenderer() {

            @Override
            public Component getTableCellRendererComponent(JTable table,
                    Object obj, boolean isSelected, boolean hasFocus, int row, int column) {
                // The colour is set after the superclass call, so it wins over both the selected
                // and the unselected background that the superclass applies.
                Component cell = super.getTableCellRendererComponent(table, obj,
                        isSelected, hasFocus, row, column);

                // The cell value is cast to Integer, so column 3 must hold Integer objects. Codes
                // 0 to 3 map to red, orange, yellow and green, and the text is blanked; for
                // example, 2 gives a yellow empty cell.
                Integer value = (Integer) obj;
                if(value == 0 ){
                    setBackground(Color.RED);
                    setText("");
                }
                else if (value == 1){
                    setBackground(Color.ORANGE);
                    setText("");
                }
                else if (value == 2){
                    setBackground(Color.YELLOW);
                    setText("");
                }
                else if (value == 3){
                    setBackground(Color.GREEN);
                    setText("");
                }

                return cell;
            }
        });

        signatureTable.getColumnModel().getColumn(4).setPreferredWidth(100);
        signatureTable.getColumnModel().getColumn(5).setPreferredWidth(100);
        signatureTable.getColumnModel().getColumn(6).setPreferredWidth(100);

        // Adds one row per pair, in the order getPairList() returns them. Each row's array
        // supplies the values for the seven columns defined above.
        for(SignaturePair p: signatureResult.getPairList()){
                signatureTableModel.addRow(p.listDetails());
            }

    }
}
