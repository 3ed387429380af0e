/*
 * Shows and edits a workflow implementation's dependencies as a four-column table (ID, Title, Data
 * Type, Description). setImplementation appends one row per dependency and clearImplementation
 * empties the table. Edits stay in the table model until set() builds new Dependency objects from
 * every row and replaces the implementation's list. The add button appends a row with the next
 * free "dep" id. The remove button deletes the selected row, and it is enabled only after a mouse
 * click on the table finds a row selected.
 */
package org.telnovel.desktop.gui.panel.workflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.Dependency;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.vocab.XSDDataType;
import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * Panel for editing the dependencies of a workflow implementation.
 */
public class WorkflowEnvironmentPanel extends JPanel implements ActionListener, MouseListener {

    // The Available Concepts
    private Concepts concepts;

    // Dependencies of the implementation being examined
    private WorkflowImplementation implementation;

    // Dependency Table Managers
    private DefaultTableModel dependencyTableModel = new DefaultTableModel(0, 0);
    /**
     * Every column except ID can be edited, so an id stays fixed once its row exists, whether it
     * came from the implementation or from the add button.
     */
    private JTable dependencyTable = new JTable(dependencyTableModel) {

        public boolean isCellEditable(int rowIndex, int colIndex) {
            return colIndex != 0;
        }
    };
    private JButton addDependency = new JButton(InterfaceUtils.ADD_ICON);
    private JButton removeDependency = new JButton(InterfaceUtils.REMOVE_ICON);

    /**
     * Prepares a blank dependency panel ready for data.
     *
     * @param concepts The Concepts from the bundle that define the entities.
     */
    public WorkflowEnvironmentPanel(Concepts concepts) {

        // Remember the Concepts
        this.concepts = concepts;

        // Create the Display
        createContent();
    }

    /**
     * Sets a workflow implementation into the panel ready for interactive editing.
     *
     * @param implementation The implementation which defines what is displayed.
     */
    public void setImplementation(WorkflowImplementation implementation) {


        // Remember the Implementation
        this.implementation = implementation;

        // Add Dependencies to Table
        if (this.implementation != null) {
            // Rows are appended to whatever the table already holds, so a caller switching
            // implementations clears the table with clearImplementation first. set() later reads
            // cells 0 to 3 of each row as strings.
            for (ReferableResource r : this.implementation.getDependencies()) {
                dependencyTableModel.addRow(r.listDetails());
            }

            // Set Buttons
            resetInputEnabled();
        }
    }

    /**
     * Clears down all values from the panel ready for a fresh display.
     */
    public void clearImplementation() {

        // Clear the Working Memory
        this.implementation = null;

        // Remove all items from dependency table
        while (dependencyTableModel.getRowCount() > 0) {
            // Removing index 0 until the count reaches zero empties the model whatever its size.
            dependencyTableModel.removeRow(0);
        }

        // Set Buttons
        resetInputEnabled();
    }

    /**
     * Creates the graphical components and displays them on the panel.
     */
    private void createContent() {

        setLayout(new BorderLayout());

        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));

        JPanel dependencyButtons = new JPanel();
        addDependency.setToolTipText("Add Dependency");
        removeDependency.setToolTipText("Remove Dependency");
        addDependency.addActionListener(this);
        removeDependency.addActionListener(this);
        addDependency.setPreferredSize(new Dimension(20, 20));
        removeDependency.setPreferredSize(new Dimension(20, 20));
        dependencyButtons.add(addDependency);
        dependencyButtons.add(removeDependency);
        // Both buttons start disabled, and the resetInputEnabled call at the end of createContent
        // applies the state for an implementation that is still null.
        addDependency.setEnabled(false);
        removeDependency.setEnabled(false);

        // Dependency Panel ----------------------------------------------------
        JPanel inputHeader = new JPanel();
        inputHeader.setLayout(new BorderLayout());
        JLabel inLabel = new JLabel("Dependencies:");
        inputHeader.add(inLabel, BorderLayout.LINE_START);
        inputHeader.add(dependencyButtons, BorderLayout.LINE_END);

        // Assemble the Dependency Table Panel ----------------------------------------------------
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
        dependencyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With a row sorter the view order can differ from the model order, so code that takes a
        // selected row must convert it before touching the model.
        dependencyTable.setAutoCreateRowSorter(true);
        dependencyTableModel.addColumn("ID");
        dependencyTableModel.addColumn("Title");
        dependencyTableModel.addColumn("Data Type");
        dependencyTableModel.addColumn("Description");
        JScrollPane inputScroller = new JScrollPane(dependencyTable);
        inputScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        inputScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        dependencyTable.setFillsViewportHeight(true);
        dependencyTable.addMouseListener(this);
        dependencyTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableColumn idColumn = dependencyTable.getColumnModel().getColumn(0);
        idColumn.setPreferredWidth(70);
        TableColumn titleColumn = dependencyTable.getColumnModel().getColumn(1);
        titleColumn.setPreferredWidth(150);
        TableColumn dataTypeColumn = dependencyTable.getColumnModel().getColumn(2);
        dataTypeColumn.setPreferredWidth(150);
        // The combo box is editable, so a cell can hold typed text that is not one of the seven
        // listed choices; the chosen or typed string is stored as the cell value.
        JComboBox dataType = new JComboBox();
        dataType.setEditable(true);
        dataType.addItem("Binary");
        dataType.addItem("Data Resource");
        dataType.addItem("DCI");
        dataType.addItem("Library");
        dataType.addItem("Service");
        dataType.addItem("Sub Workflow");
        dataType.addItem("Other");
        dataTypeColumn.setCellEditor(new DefaultCellEditor(dataType));
        TableColumn descriptionColumn = dependencyTable.getColumnModel().getColumn(3);
        descriptionColumn.setPreferredWidth(500);
        inputScroller.setPreferredSize(new Dimension(450, 480));
        inputPanel.add(inputHeader);
        inputPanel.add(inputScroller);
        p.add(inputPanel);

        // Overall Panel Display
        add(p, BorderLayout.NORTH);

        // Disable inputs till set
        resetInputEnabled();
    }

    /**
     * Writes the dependencies in the table to the implementation held in memory.
     */
    public void set() {

        // Dependency table
        if (dependencyTable.isEditing()) {
            // A cell still being edited has not yet written its value to the model; stopping the
            // editor first commits it, so the loop below reads the latest text.
            dependencyTable.getCellEditor().stopCellEditing();
        }
        ArrayList<Dependency> dependencies = new ArrayList<Dependency>();
        for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
            // The casts rely on every cell holding a String, whether it came from listDetails, the
            // text editors or the data-type combo box.
            Dependency in = new Dependency((String) dependencyTableModel.getValueAt(i, 0));
            in.setTitle((String) dependencyTableModel.getValueAt(i, 1));
            in.setDataType((String) dependencyTableModel.getValueAt(i, 2));
            in.setDescription((String) dependencyTableModel.getValueAt(i, 3));
            // This runs after all four fields are set, so it sees the row's final data type
            // string.
            DataUtils.setDatatype(in);
            dependencies.add(in);
        }

        // The implementation's whole dependency list is replaced, not merged. This line needs an
        // implementation to be set, so set() is only meaningful between setImplementation and
        // clearImplementation.
        implementation.setDependencies(dependencies);

    }

    /**
     * Sets whether to enable the dependency entry section or not.
     */
    public void resetInputEnabled() {

        // Removal always starts disabled; only mouseClicked turns it on, once a row is actually
        // selected.
        addDependency.setEnabled(implementation != null);
        removeDependency.setEnabled(false);
        dependencyTable.setEnabled(implementation != null);
    }

    public void actionPerformed(ActionEvent event) {

        if (event.getSource() == addDependency) {
            // Ids are zero-padded to four digits. For example, existing ids dep0001 and dep0003
            // give 3 + 1 = 4, which becomes "dep0004". Numbers above 9999 print with more digits.
            String id = "dep" + String.format("%04d", getNextDepNumber());
            Dependency dependency = new Dependency(id.toString());
            dependency.setTitle("New Dependency");
            dependency.setDataType(XSDDataType.XSDAnySimpleType.toString());
            dependency.setDescription("");

            dependencyTableModel.addRow(dependency.listDetails());

        } else if (event.getSource() == removeDependency) {
            // This is a view index and may be -1 when nothing is selected.
            int row = dependencyTable.getSelectedRow();
            // The selected row is a view index; the table may be sorted
            dependencyTableModel.removeRow(dependencyTable.convertRowIndexToModel(row));
            removeDependency.setEnabled(dependencyTableModel.getRowCount() > 0);
            ListSelectionModel selectionModel = dependencyTable.getSelectionModel();
            // The same view position is selected again if a row moved up into it, and otherwise
            // the row above it. For example, with three rows, removing view row 2 leaves two rows;
            // 2 > 2 is false, so row 1 is selected.
            if (dependencyTableModel.getRowCount() > row) {
                selectionModel.setSelectionInterval(row, row);
            } else {
                selectionModel.setSelectionInterval(row - 1, row - 1);
            }
        }
    }

    public void mouseClicked(MouseEvent e) {

        // Clicks are ignored while no implementation is loaded, which keeps removal off on an
        // empty, disabled panel.
        if (implementation != null && e.getSource() == dependencyTable) {
            removeDependency.setEnabled(dependencyTable.getSelectedRow() != -1);
        }
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Returns one more than the highest number found in the "dep" prefixed ids,
     * or one more than the row count if an id cannot be parsed.
     */
    private int getNextDepNumber() {
        // The "dep" prefix is stripped where present, and the rest is parsed as an integer. For
        // example, ids "dep0002" and "dep0005" give 5, and the method returns 6. An id without the
        // prefix, such as "12", is parsed whole.
        int number = 0;
        try {
            for (int i = 0; i < dependencyTableModel.getRowCount(); i++) {
                String value = (String) dependencyTableModel.getValueAt(i, 0);
                if (value.startsWith("dep")) {
                    value = value.substring("dep".length());
                }
                if (Integer.parseInt(value) > number) {
                    number = Integer.parseInt(value);
                }
            }
        } catch (Exception e) {
            // Any row whose id does not parse, such as "depX", abandons the scan and falls back to
            // the row count. With three rows the method then returns 4, which can repeat an id
            // already in use.
            number = dependencyTableModel.getRowCount();
        }
        return number + 1;
    }

}
