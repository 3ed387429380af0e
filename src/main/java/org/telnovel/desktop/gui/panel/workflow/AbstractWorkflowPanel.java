/*
 * Provides a form for editing a workflow: its title, group, five group and others permission
 * flags, description and keywords. The constructor copies values from an existing
 * AbstractWorkflow, or the title from a WorkflowImplementation, into the fields. It also fills the
 * group list from the given repository entries. set() writes the field values back into an
 * AbstractWorkflow found in, or appended to, the implementation's aggregated resources.
 * clearBundle() drops both references and empties only the text and keyword inputs.
 */
package org.telnovel.desktop.gui.panel.workflow;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.util.RepositoryEntry;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.panel.KeywordPanel;

public class AbstractWorkflowPanel extends JPanel{

    private AbstractWorkflow workflow;
    private WorkflowImplementation implementation;

    private JTextField titleField = new JTextField(25);
    private JCheckBox isGroupRead = new JCheckBox();
    private JCheckBox isGroupModify = new JCheckBox();
    private JCheckBox isGroupDownload = new JCheckBox();
    private JCheckBox isOthersRead = new JCheckBox();
    private JCheckBox isOthersDownload = new JCheckBox();

    private JComboBox groupList = new JComboBox();

    private JTextArea description = new JTextArea();
    private KeywordPanel keywordPanel = new KeywordPanel();

    /**
     * Either model argument may be null, but locations must not be, since it is iterated. When
     * workflow is given, its access rights object must be non-null.
     */
    public AbstractWorkflowPanel(AbstractWorkflow workflow, WorkflowImplementation implementation, List<RepositoryEntry> locations){
        this.workflow = workflow;
        this.implementation = implementation;

        // The implementation's title is applied first, so when both are present the workflow's
        // title set below replaces it.
        if(this.implementation != null){
            this.titleField.setText(this.implementation.getTitle());
        }

        if(this.workflow != null){
            this.titleField.setText(this.workflow.getTitle());

            this.isGroupRead.setSelected(this.workflow.getAccessRights().isGroupRead());
            this.isGroupModify.setSelected(this.workflow.getAccessRights().isGroupModify());
            this.isGroupDownload.setSelected(this.workflow.getAccessRights().isGroupDownload());
            this.isOthersRead.setSelected(this.workflow.getAccessRights().isOthersRead());
            this.isOthersDownload.setSelected(this.workflow.getAccessRights().isOthersDownload());

            this.description.setText(this.workflow.getDescription());
            this.keywordPanel.setKeywords(this.workflow.getKeywords());
        }

        for(RepositoryEntry re: locations){
            groupList.addItem(re);
        }

        groupList.setPreferredSize(new Dimension(280,20));
        createContent();

    }

    /**
     * Leaves the five checkboxes and the group selection unchanged. After this call the
     * implementation is null, so set() must not run until a new one is assigned.
     */
    public void clearBundle(){
        workflow = null;
        implementation = null;

        keywordPanel.clearKeywords();
        keywordPanel.setButtons(false);

        description.setText(null);
        titleField.setText(null);
    }

    private void createContent(){
        // Because the row count is 1 and the panel holds a single child, GridLayout gives that
        // child the full width, and the 10-pixel gap has no effect.
        GridLayout grid = new GridLayout(1, 2);
        grid.setHgap(10);
        setLayout(grid);

        JPanel p1 = new JPanel();
        p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
        p1.add(InterfaceUtils.addField(titleField, "Title"));
        p1.add(InterfaceUtils.addField(groupList, "Group"));
        p1.add(InterfaceUtils.addField(isGroupRead, "Group Read"));
        p1.add(InterfaceUtils.addField(isGroupModify, "Group Modify"));
        p1.add(InterfaceUtils.addField(isGroupDownload, "Group Download"));
        p1.add(InterfaceUtils.addField(isOthersRead, "Others Read"));
        p1.add(InterfaceUtils.addField(isOthersDownload, "Others Download"));
        p1.add(InterfaceUtils.addArea(description, "Description", 80));
        p1.add(keywordPanel);

        add(p1);
    }

    /**
     * Requires a non-null implementation. If several AbstractWorkflow resources are present, the
     * last one found wins.
     */
    public void set(){
        for(AggregatedResource ar: this.implementation.getAggregatedResources()){
            if(ar instanceof AbstractWorkflow){
                this.workflow = (AbstractWorkflow) ar;
            }
        }

        // A new workflow is created and appended only when neither the resources nor the
        // constructor supplied one. A workflow passed to the constructor but absent from the
        // resources is updated without being added.
        if(this.workflow == null){
            this.workflow = new AbstractWorkflow();
            this.implementation.getAggregatedResources().add(this.workflow);
        }

        workflow.setTitle(titleField.getText().trim());
        // The owner id is always set to 1, whatever was stored before.
        this.workflow.getAccessRights().setOwnerId(1);

        // Needs a selected entry whose getHead() is a decimal integer string; for example, "7"
        // gives group id 7. An empty group list leaves the selection null, and a non-numeric head
        // makes parseInt throw NumberFormatException.
        RepositoryEntry entry = (RepositoryEntry)groupList.getSelectedItem();
        this.workflow.getAccessRights().setGroupId(Integer.parseInt(entry.getHead()));
        this.workflow.getAccessRights().setGroupRead(this.isGroupRead.isSelected());
        this.workflow.getAccessRights().setGroupModify(this.isGroupModify.isSelected());
        this.workflow.getAccessRights().setGroupDownload(this.isGroupDownload.isSelected());

        this.workflow.getAccessRights().setOthersRead(this.isOthersRead.isSelected());
        this.workflow.getAccessRights().setOthersDownload(this.isOthersDownload.isSelected());
        this.workflow.setKeywords(keywordPanel.getKeywords());

        // Title and description are stored trimmed, and set() writes every field on each call,
        // overwriting what the workflow held.
        workflow.setDescription(description.getText().trim());
    }

}
