/*
 * Edits one bundle across four tabs. The Workflow tab is built here, and the Signature,
 * Environment and Data tabs are separate panels this class feeds. setBundle clears everything,
 * loads the implementation and abstract workflow into the fields and sub-panels, and enables
 * input. set writes the fields back and then asks the signature and environment panels to write
 * theirs. Concept lists (engines, languages, domains, applications) are rebuilt from the Concepts
 * object while keeping current selections, and the definition button swaps in the bundle's single
 * definition file.
 */
package org.telnovel.desktop.gui.panel.workflow;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.telnovel.desktop.data.description.bundle.BundleFile;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.workflow.Application;
import org.telnovel.desktop.data.description.workflow.Domain;
import org.telnovel.desktop.data.description.workflow.Language;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.panel.AuthorPanel;
import org.telnovel.desktop.gui.util.panel.FilePanel;
import org.telnovel.desktop.gui.util.panel.KeywordPanel;

/**
 * The bundle editor: a Workflow tab for the implementation's details (title, definition, engine,
 * language, authors, keywords, files) and the abstract workflow's domain and application, then
 * the Signature, Environment and Data tabs.
 */
public class WorkflowRootPanel extends JPanel implements ActionListener {

    /**
     * Catalogue the lists are filled from; replaced by redrawConcepts and also used in set to
     * resolve domains and applications.
     */
    private Concepts concepts;
    /**
     * May be null, in which case domain and application are neither shown nor written back.
     */
    private AbstractWorkflow workflow;
    /**
     * Null while no bundle is loaded; set does nothing until setBundle provides one.
     */
    private WorkflowImplementation implementation;

    private JTabbedPane tabs = new JTabbedPane();
    private WorkflowSignaturePanel signaturePanel;
    private WorkflowEnvironmentPanel environmentPanel;
    private WorkflowDataPanel dataPanel;

    private JTextField titleField = new JTextField(25);
    private JTextField versionField = new JTextField(25);
    /**
     * Editable, so an engine name outside the concept list can be typed or shown.
     */
    private JComboBox<String> engineField = new JComboBox<String>();
    private JTextField engineVersionField = new JTextField(25);
    /**
     * Not editable: setSelectedItem only selects a Language found among the items, otherwise the
     * selection stays as it was.
     */
    private JComboBox<Language> languageField = new JComboBox<Language>();
    /**
     * Read-only; its text always comes from the bundle files through showDefinition.
     */
    private JTextField definitionField = new JTextField(25);
    private JButton definitionButton = new JButton("...");
    private JComboBox<String> domainField = new JComboBox<String>();
    private JComboBox<String> applicationField = new JComboBox<String>();
    private JTextField licenceField = new JTextField(25);
    private JTextField copyrightField = new JTextField(25);
    private JTextArea description = new JTextArea();
    private AuthorPanel authorPanel = new AuthorPanel();
    private KeywordPanel keywordPanel = new KeywordPanel();
    private FilePanel filePanel = new FilePanel(new Dimension(300, 150));
    private JFileChooser definitionChooser = new JFileChooser();

    public WorkflowRootPanel(Concepts concepts) {
        this.concepts = concepts;
        // The sub-panels must exist before createContent adds them as tabs, and clearBundle runs
        // last so the editor starts empty and disabled.
        signaturePanel = new WorkflowSignaturePanel(concepts);
        environmentPanel = new WorkflowEnvironmentPanel(concepts);
        dataPanel = new WorkflowDataPanel();
        createContent();
        fillConcepts();
        clearBundle();
    }

    private void createContent() {
        engineField.setEditable(true);
        domainField.setEditable(true);
        applicationField.setEditable(true);
        definitionField.setEditable(false);
        definitionButton.setToolTipText("Choose the definition file");
        definitionButton.addActionListener(this);
        // Dialogs opened by the file panel are placed over this panel.
        filePanel.setParent(this);

        JPanel definition = new JPanel();
        definition.setLayout(new BoxLayout(definition, BoxLayout.X_AXIS));
        definition.add(definitionField);
        definition.add(definitionButton);

        JPanel left = new JPanel();
        left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
        left.add(InterfaceUtils.addField(titleField, "Title"));
        left.add(InterfaceUtils.addField(definition, "Definition"));
        left.add(InterfaceUtils.addField(versionField, "Version"));
        left.add(InterfaceUtils.addField(engineField, "Engine"));
        left.add(InterfaceUtils.addField(engineVersionField, "Engine Version"));
        left.add(InterfaceUtils.addField(languageField, "Language"));
        left.add(InterfaceUtils.addField(domainField, "Domain"));
        left.add(InterfaceUtils.addField(applicationField, "Application"));
        left.add(InterfaceUtils.addField(licenceField, "Licence"));
        left.add(InterfaceUtils.addField(copyrightField, "Copyright"));
        left.add(InterfaceUtils.addArea(description, "Description", 100));

        JPanel right = new JPanel();
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
        right.add(authorPanel);
        right.add(keywordPanel);
        right.add(filePanel);

        GridLayout grid = new GridLayout(1, 2);
        grid.setHgap(10);
        JPanel workflowTab = new JPanel(grid);
        workflowTab.add(left);
        workflowTab.add(right);

        tabs.addTab("Workflow", workflowTab);
        tabs.addTab("Signature", signaturePanel);
        tabs.addTab("Environment", environmentPanel);
        tabs.addTab("Data", dataPanel);
        setLayout(new GridLayout(1, 1));
        add(tabs);
    }

    /**
     * Fills the concept lists (engines, languages, domains, applications), keeping what is chosen.
     */
    private void fillConcepts() {
        // Selections are saved before the lists are emptied and restored afterwards, since
        // removeAllItems drops them.
        Object engine = engineField.getSelectedItem();
        Object language = languageField.getSelectedItem();
        Object domain = domainField.getSelectedItem();
        Object application = applicationField.getSelectedItem();

        engineField.removeAllItems();
        for (String e : concepts.getEnginesAsStrings()) {
            engineField.addItem(e);
        }
        languageField.removeAllItems();
        // A leading null item lets the user pick no language.
        languageField.addItem(null);
        for (Language l : concepts.getLanguages()) {
            languageField.addItem(l);
        }
        domainField.removeAllItems();
        // The top domain itself is not listed, only its sub-domains and their descendants.
        if (concepts.getDomain() != null) {
            addDomains(concepts.getDomain().getSubDomains());
        }
        applicationField.removeAllItems();
        for (Application a : concepts.getApplications()) {
            applicationField.addItem(a.getTitle());
        }

        // Editable combos take back a saved value even if the new list lacks it; the language
        // combo keeps it only if an equal item is present.
        engineField.setSelectedItem(engine);
        languageField.setSelectedItem(language);
        domainField.setSelectedItem(domain);
        applicationField.setSelectedItem(application);
    }

    /**
     * Depth-first, so each domain is followed directly by its whole subtree, giving the list a
     * tree order.
     */
    private void addDomains(List<Domain> domains) {
        for (Domain d : domains) {
            domainField.addItem(domainPath(d));
            addDomains(d.getSubDomains());
        }
    }

    /**
     * A domain as its path of titles, for example "Life Science/Medical Imaging".
     */
    private static String domainPath(Domain domain) {
        // Removes the concept URI from the id and URL-decodes the rest; if the id is CONCEPT_URI +
        // "Life%20Science", the result is "Life Science".
        String path = domain.getId().replace(Domain.CONCEPT_URI, "");
        try {
            return URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return path;
        }
    }

    /**
     * Shows the bundle's parts for editing.
     */
    public void setBundle(AbstractWorkflow workflow, WorkflowImplementation implementation, List<Configuration> configurationList) {
        // Clearing first means a field the new bundle leaves empty shows nothing rather than the
        // previous bundle's value.
        clearBundle();
        this.workflow = workflow;
        this.implementation = implementation;

        titleField.setText(implementation.getTitle());
        versionField.setText(implementation.getVersion());
        engineField.setSelectedItem(implementation.getEngine());
        engineVersionField.setText(implementation.getEngineVersion());
        languageField.setSelectedItem(implementation.getLanguage());
        licenceField.setText(implementation.getLicence());
        copyrightField.setText(implementation.getCopyright());
        description.setText(implementation.getDescription());
        authorPanel.setAuthors(implementation.getAuthors());
        keywordPanel.setKeywords(implementation.getKeywords());
        // The file panel must hold the bundle files before showDefinition reads them.
        filePanel.setBundleFiles(implementation);
        showDefinition();
        // With no abstract workflow, domain and application stay as clearBundle left them
        // (unselected).
        if (workflow != null) {
            domainField.setSelectedItem(workflow.getDomain() == null ? null : domainPath(workflow.getDomain()));
            applicationField.setSelectedItem(workflow.getApplication() == null ? null : workflow.getApplication().getTitle());
        }

        signaturePanel.setSignature(implementation.getSignature());
        environmentPanel.setImplementation(implementation);
        dataPanel.setBundle(implementation, configurationList);
        setInputEnabled(true);
    }

    private void showDefinition() {
        definitionField.setText(null);
        // If several definition files exist, the last one iterated is shown; with none the field
        // stays empty.
        for (BundleFile f : filePanel.getBundleFiles()) {
            if (f.getType() == BundleFile.FileType.DEFINITION_FILE) {
                definitionField.setText(f.getFilename());
            }
        }
    }

    /**
     * Empties every tab and disables editing until a bundle is set.
     */
    public void clearBundle() {
        workflow = null;
        implementation = null;
        titleField.setText(null);
        versionField.setText(null);
        engineField.setSelectedItem(null);
        engineVersionField.setText(null);
        languageField.setSelectedItem(null);
        definitionField.setText(null);
        domainField.setSelectedItem(null);
        applicationField.setSelectedItem(null);
        licenceField.setText(null);
        copyrightField.setText(null);
        description.setText(null);
        authorPanel.clearAuthors();
        keywordPanel.clearKeywords();
        filePanel.clearAggregatedResource();
        signaturePanel.clearImplementation();
        environmentPanel.clearImplementation();
        dataPanel.clearBundle();
        // Disables the Workflow tab's inputs only; the other tabs are emptied through their own
        // clear methods.
        setInputEnabled(false);
    }

    private void setInputEnabled(boolean enabled) {
        titleField.setEnabled(enabled);
        versionField.setEnabled(enabled);
        engineField.setEnabled(enabled);
        engineVersionField.setEnabled(enabled);
        languageField.setEnabled(enabled);
        definitionButton.setEnabled(enabled);
        domainField.setEnabled(enabled);
        applicationField.setEnabled(enabled);
        licenceField.setEnabled(enabled);
        copyrightField.setEnabled(enabled);
        description.setEnabled(enabled);
        authorPanel.setEnabled(enabled);
        keywordPanel.setEnabled(enabled);
        filePanel.setEnabled(enabled);
    }

    /**
     * Writes what the tabs show back to the implementation and the abstract workflow.
     */
    public void set() {
        if (implementation == null) {
            return;
        }
        // Title and description are trimmed but kept as empty strings, whereas the fields read
        // through text() turn blank input into null.
        implementation.setTitle(titleField.getText().trim());
        implementation.setVersion(text(versionField));
        // An engine typed as spaces is stored as an empty string, since this path does not go
        // through selected().
        implementation.setEngine(engineField.getSelectedItem() == null ? null : engineField.getSelectedItem().toString().trim());
        implementation.setEngineVersion(text(engineVersionField));
        implementation.setLanguage((Language) languageField.getSelectedItem());
        implementation.setLicence(text(licenceField));
        implementation.setCopyright(text(copyrightField));
        implementation.setDescription(description.getText().trim());
        implementation.setAuthors(authorPanel.getAuthors());
        implementation.setKeywords(keywordPanel.getKeywords());
        // Copied into a new set, so the implementation does not share the panel's collection and
        // duplicates that are equal collapse.
        implementation.setBundleFiles(new HashSet<BundleFile>(filePanel.getBundleFiles()));

        if (workflow != null) {
            String domain = selected(domainField);
            // A typed path is handed to DataUtils.addDomain with the catalogue, and whatever it
            // returns becomes the workflow's domain; blank input clears it.
            workflow.setDomain(domain == null ? null : DataUtils.addDomain(concepts, domain));
            String title = selected(applicationField);
            Application application = null;
            if (title != null) {
                // The match is by exact title; if several applications share a title, the last one
                // in the list wins.
                for (Application a : concepts.getApplications()) {
                    if (title.equals(a.getTitle())) {
                        application = a;
                    }
                }
                if (application == null) {
                    // A title not in the catalogue becomes a new Application with only that title.
                    application = new Application(title);
                }
            }
            workflow.setApplication(application);
        }

        // Only the signature and environment panels are written back here; the data tab is not
        // asked to save.
        signaturePanel.set();
        environmentPanel.set();
    }

    private static String text(JTextField field) {
        String text = field.getText().trim();
        return text.isEmpty() ? null : text;
    }

    /**
     * Returns the trimmed text of the combo's selection, or null when nothing or only whitespace
     * is selected.
     */
    private static String selected(JComboBox<String> field) {
        Object item = field.getSelectedItem();
        if (item == null || item.toString().trim().isEmpty()) {
            return null;
        }
        return item.toString().trim();
    }

    /**
     * Offers the new concepts in every list; null (none could be fetched) keeps the current ones.
     */
    public void redrawConcepts(Concepts concepts) {
        if (concepts == null) {
            return;
        }
        this.concepts = concepts;
        fillConcepts();
        // Of the sub-panels, only the signature panel is given the new catalogue.
        signaturePanel.redrawConcepts(concepts);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == definitionButton
                && definitionChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            File file = definitionChooser.getSelectedFile();
            try {
                // Building the BundleFile can fail with TELNOVELDesktopIOException, which is shown
                // to the user with the file name; nothing is changed then.
                BundleFile definition = new BundleFile(file, "");
                definition.setType(BundleFile.FileType.DEFINITION_FILE);
                // The loop runs over a copy, so removing from the panel's collection does not
                // disturb it, and every earlier definition file goes, leaving exactly one.
                for (BundleFile f : new ArrayList<BundleFile>(filePanel.getBundleFiles())) {
                    if (f.getType() == BundleFile.FileType.DEFINITION_FILE) {
                        filePanel.getBundleFiles().remove(f);
                    }
                }
                filePanel.getBundleFiles().add(definition);
                // The change is flagged and the tree redrawn before the read-only field is
                // refreshed from the new file list.
                filePanel.setModificationsPresent(true);
                filePanel.redrawTree();
                showDefinition();
            } catch (TELNOVELDesktopIOException e) {
                JOptionPane.showMessageDialog(this, e.getMessage() + ": " + e.getFilename());
            }
        }
    }
}
