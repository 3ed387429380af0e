/*
 * A Swing panel that edits a workflow signature through a table of ports (ID, title, port type,
 * data type, description) and an editable tasktype combo box. setSignature loads the signature's
 * ports as rows and selects its tasktype title. The user then edits cells, adds rows or removes
 * the selected row. set() rebuilds InputPort and OutputPort objects from the rows and writes them,
 * with the resolved tasktype, back into the same signature. The signature field is shared state:
 * while it is null, resetInputEnabled disables every input, and set() needs it non-null.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.WorkflowSignature;
import org.telnovel.desktop.data.description.resource.ReferableResource;
import org.telnovel.desktop.data.description.workflow.InputPort;
import org.telnovel.desktop.data.description.workflow.OutputPort;
import org.telnovel.desktop.data.description.workflow.Tasktype;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.vocab.XSDDataType;
import org.telnovel.desktop.gui.util.InterfaceUtils;

public class WorkflowSignaturePanel extends JPanel
        implements ActionListener, MouseListener {
    
    /**
     * Supplies the tasktype titles and data type choices; set() matches the combo box text against
     * its tasktypes, and redrawConcepts replaces it.
     */
    private Concepts concepts;
    
    /**
     * The signature being edited; null means nothing is loaded and the inputs stay disabled.
     */
    private WorkflowSignature signature;
    
    // Edit ports
    private DefaultTableModel portTableModel = new DefaultTableModel(0, 0);
    private JTable portTable = new JTable(portTableModel) {
        @Override
        public boolean isCellEditable(int rowIndex, int colIndex){
            // IDs come only from loaded ports or from getNextPortNumber, so column 0 is read-only.
            return colIndex != 0; //only enable editable from the second column
        }
    };
    private JButton addPort = new JButton(InterfaceUtils.ADD_ICON);
    private JButton removePort = new JButton(InterfaceUtils.REMOVE_ICON);
    /**
     * Holds tasktype titles as strings, not Tasktype objects; set() maps the chosen title back to
     * a Tasktype.
     */
    private JComboBox tasktypeField = new JComboBox();
    
    public WorkflowSignaturePanel(Concepts concepts) {
        this.concepts = concepts;
        createContent();
    }

    /**
     * Rows are appended to whatever rows the table already holds; clearImplementation is what
     * empties it.
     */
    public void setSignature(WorkflowSignature signature) {
        this.signature = signature;
        if (this.signature != null) {
            for (ReferableResource r : this.signature.getPorts()) {
                // set() reads each row back by column index 0 to 4, so the array from listDetails
                // has to follow the column order added in createContent.
                portTableModel.addRow(r.listDetails());
            }
            if (this.signature.getTasktype() != null) {
                // The combo box is editable, so a title that is not among the listed items is
                // still shown as the selection.
                tasktypeField.setSelectedItem(this.signature.getTasktype().getTitle());
            }
            resetInputEnabled();
        }
    }

    public void clearImplementation() {
        signature = null;
        // Removing row 0 until the count reaches zero empties the model.
        while (portTableModel.getRowCount() > 0) {
            portTableModel.removeRow(0);
        }
        tasktypeField.setSelectedItem(null);
        resetInputEnabled();
    }
        
    private void createContent() {
        setLayout(new BorderLayout());
        
        // The main panel
        JPanel p = new JPanel();
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        
        // PORTS
        JPanel portButtons = new JPanel();
        addPort.setToolTipText("Add Port");
        removePort.setToolTipText("Remove Port");
        addPort.addActionListener(this);
        removePort.addActionListener(this);
        
        addPort.setPreferredSize(new Dimension(20,20));
        removePort.setPreferredSize(new Dimension(20,20));

        portButtons.add(addPort);
        portButtons.add(removePort);
        // Both buttons start disabled; addPort is enabled only once a signature is set.
        addPort.setEnabled(false);
        removePort.setEnabled(false);
        
        portButtons.add(InterfaceUtils.addField(tasktypeField, "Tasktype"));
        
        JPanel inputHeader = new JPanel();
        inputHeader.setLayout(new BorderLayout());
        inputHeader.add(new JLabel("Ports:"), BorderLayout.LINE_START); 
        inputHeader.add(portButtons, BorderLayout.LINE_END); 
        
        JPanel inputPanel = new JPanel();
        inputPanel.setLayout(new BoxLayout(inputPanel, BoxLayout.Y_AXIS));
        
        portTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // With a row sorter, view row indexes can differ from model indexes, which is why removal
        // converts the selected index.
        portTable.setAutoCreateRowSorter(true);
        portTableModel.addColumn("ID");
        portTableModel.addColumn("Title");
        portTableModel.addColumn("Port Type");
        portTableModel.addColumn("Data Type");
        portTableModel.addColumn("Description");

        JScrollPane inputScroller = new JScrollPane(portTable);
        inputScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        inputScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        portTable.setFillsViewportHeight(true);
        portTable.addMouseListener(this);        
        portTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        for (Tasktype t : concepts.getTasktypes()) {
            tasktypeField.addItem(t.getTitle());
        }
        tasktypeField.setPreferredSize(new Dimension(280,20));
        // Editable so the user can type a tasktype that is not in concepts; set() then creates a
        // new Tasktype for it.
        tasktypeField.setEditable(true);
                                                    
        TableColumn idColumn = portTable.getColumnModel().getColumn(0);
        idColumn.setPreferredWidth(70);
        TableColumn titleColumn = portTable.getColumnModel().getColumn(1);
        titleColumn.setPreferredWidth(100);
        TableColumn portTypeColumn = portTable.getColumnModel().getColumn(2);
        portTypeColumn.setPreferredWidth(100);
        JComboBox portType = new JComboBox();
        portType.addItem("Input Port");
        portType.addItem("Output Port");
        // Limits the port type to the two strings set() recognises; a row with any other value
        // would be dropped when saving.
        portTypeColumn.setCellEditor(new DefaultCellEditor(portType));
        TableColumn dataTypeColumn = portTable.getColumnModel().getColumn(3);
        dataTypeColumn.setPreferredWidth(150);
        JComboBox dataType = new JComboBox();
        // The data type choices are the toString values of the XSD types, the same form addPort
        // uses for new rows.
        for (XSDDataType s : concepts.getXsdTypes()) {
            dataType.addItem(s.toString());
        }
        dataTypeColumn.setCellEditor(new DefaultCellEditor(dataType));
        TableColumn descriptionColumn = portTable.getColumnModel().getColumn(4);
        descriptionColumn.setPreferredWidth(450);
        
        inputScroller.setPreferredSize(new Dimension(450, 480));

        inputPanel.add(inputHeader);
        inputPanel.add(inputScroller);
        
        p.add(inputPanel);
        
        // Add the main panel to this panel
        add(p, BorderLayout.NORTH);
                                      
        // At construction signature is still null, so this disables the table, buttons and combo
        // box.
        resetInputEnabled();
    }
    
    public void set() {
        
        // Get ports
        if (portTable.isEditing()) {
            // Commits a value still being typed in an open cell to the model, otherwise it would
            // be missed by the loop below.
            portTable.getCellEditor().stopCellEditing();
        }
        ArrayList<ReferableResource> ports = new ArrayList<ReferableResource>();
        for (int i = 0; i < portTableModel.getRowCount(); i++) {
            String type = (String)portTableModel.getValueAt(i, 2);
            // A row whose type matches neither string is skipped and is not saved.
            if (type.equals("Input Port")) {
                InputPort in = new InputPort((String)portTableModel.getValueAt(i, 0));
                in.setTitle((String)portTableModel.getValueAt(i, 1));
                in.setDataType((String)portTableModel.getValueAt(i, 3));
                in.setDescription((String)portTableModel.getValueAt(i, 4));
                DataUtils.setDatatype(in);
                ports.add(in);
            } else if (type.equals("Output Port")) {
                OutputPort out = new OutputPort((String)portTableModel.getValueAt(i, 0));
                out.setTitle((String)portTableModel.getValueAt(i, 1));
                out.setDataType((String)portTableModel.getValueAt(i, 3));
                out.setDescription((String)portTableModel.getValueAt(i, 4));
                DataUtils.setDatatype(out);
                ports.add(out);                
            }
        }
        
        Tasktype tasktype = null;
        String tasktypeTitle = (String) tasktypeField.getSelectedItem();
        // A null or empty title leaves the tasktype null.
        if (tasktypeTitle != null && !tasktypeTitle.equals("")) {
            for (Tasktype t : concepts.getTasktypes()) {
                // There is no break, so among tasktypes sharing a title the last match wins.
                if (t.getTitle().equals(tasktypeTitle)) {
                    tasktype = t;
                }
            }
            if (tasktype == null) {
                // A typed title not found in concepts becomes a new Tasktype with that title.
                tasktype = new Tasktype((String) tasktypeField.getSelectedItem());
            }
        }
        signature.setTasktype(tasktype);
        
        // The ports are replaced wholesale by objects rebuilt from the table, not by the ones
        // originally loaded.
        signature.setPorts(ports);
    }
    
    public void resetInputEnabled() {
        addPort.setEnabled(signature != null);
        // Remove stays off until a click on the table selects a row (see mouseClicked).
        removePort.setEnabled(false);
        portTable.setEnabled(signature != null);
        tasktypeField.setEnabled(signature != null);
    }

    // LISTENERS
    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == addPort) {
            // Example: with ids port0003 and port0007 the next number is 8, giving "port0008";
            // %04d pads to four digits.
            String id = "port"+String.format("%04d", getNextPortNumber());
            // New rows always start as input ports with an any-simple-type data type; the user can
            // change both in the table.
            InputPort port = new InputPort(id);
            port.setTitle("New Port");
            port.setDataType(XSDDataType.XSDAnySimpleType.toString());
            port.setDescription("");
            portTableModel.addRow(port.listDetails());
        } else if (event.getSource() == removePort) {
            // The remove button is enabled only after a click has selected a row.
            int row = portTable.getSelectedRow();
            // the selected row is a view index; the table may be sorted
            portTableModel.removeRow(portTable.convertRowIndexToModel(row));
            removePort.setEnabled(portTableModel.getRowCount() > 0);
            ListSelectionModel selectionModel = portTable.getSelectionModel();
            // This keeps the selection at the same view position. Example: with three rows,
            // removing row 2 leaves two rows, so row 1 is selected instead.
            if (portTableModel.getRowCount() > row) {
                selectionModel.setSelectionInterval(row, row);
            } else {
                selectionModel.setSelectionInterval(row-1, row-1);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Clicks are ignored while no signature is loaded, so the button stays disabled.
        if (signature != null) {
            if (e.getSource() == portTable) {
                removePort.setEnabled(portTable.getSelectedRow() != -1);
            }
        }
    }
    
    
    // The next id to be generated
    private int getNextPortNumber() {
        // Returns one more than the highest numeric id, so an empty table yields 1.
        int number = 0;
        try {
            for (int i = 0; i < portTableModel.getRowCount(); i++) {
                String value = (String)portTableModel.getValueAt(i, 0);
                // An id without the prefix is parsed whole, so "12" counts as 12.
                if (value.startsWith("port")) {
                    value = value.substring(4);
                }
                if (Integer.parseInt(value) > number) {
                   number = Integer.parseInt(value); 
                }
            }
        } catch (Exception e) {
            // If any id is not numeric, the row count is used instead. Example: three rows, one of
            // them "abc", give 3, so the method returns 4.
            number = portTableModel.getRowCount();
        }
        return number + 1;
    }       

    public void redrawConcepts(Concepts concepts) {
        this.concepts = concepts;
        
        // removeAllItems clears the selection, so the current title is saved first and restored
        // afterwards. Because the combo box is editable, the title is restored even when it is
        // missing from the new list.
        Object tasktypeItem = tasktypeField.getSelectedItem();
        
        tasktypeField.removeAllItems();
        for (Tasktype t : concepts.getTasktypes()) {
            tasktypeField.addItem(t.getTitle());
        }
        
        tasktypeField.setSelectedItem(tasktypeItem);
    }
}
