/*
 * Builds the main Swing panel for creating, opening, editing and submitting workflow bundles, and
 * sends every button and menu command through one actionPerformed dispatcher. Either constructor
 * loads the concepts and then calls init. The handler constructor also fills the workflow and
 * implementation from an engine handler first. init must finish before any other method runs,
 * because it creates the root panel and the four action buttons that toggleButtons, openBundle and
 * clearBundle use. The abstract workflow, implementation and configuration list are shared state:
 * create, openBundle and the handler constructor replace them, the root panel edits them, and
 * submit validates them before saving a zip, publishing to a remote repository or passing them to
 * the execution controller. The instance also registers itself with the bundle monitor, so bundle
 * files it receives are opened through acceptBundleFile.
 */
package org.telnovel.desktop.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.telnovel.desktop.data.description.TELNOVELBundle;
import org.telnovel.desktop.data.description.ValidationError;
import org.telnovel.desktop.data.description.bundle.Concepts;
import org.telnovel.desktop.data.description.core.AbstractWorkflow;
import org.telnovel.desktop.data.description.core.Configuration;
import org.telnovel.desktop.data.description.core.WorkflowImplementation;
import org.telnovel.desktop.data.description.resource.AggregatedResource;
import org.telnovel.desktop.data.description.validation.SignatureResult;
import org.telnovel.desktop.data.transfer.ExecutionController;
import org.telnovel.desktop.data.transfer.ExecutionListener;
import org.telnovel.desktop.data.transfer.WorkflowController;
import org.telnovel.desktop.data.transfer.WorkflowEngineHandler;
import org.telnovel.desktop.data.util.BundleManager;
import org.telnovel.desktop.data.util.DataUtils;
import org.telnovel.desktop.data.util.RepositoryEntry;
import org.telnovel.desktop.data.util.exception.TELNOVELDesktopIOException;
import org.telnovel.desktop.data.util.language.LocaleText;
import org.telnovel.desktop.data.util.monitors.BundleMonitor;
import org.telnovel.desktop.data.util.properties.DesktopConcepts;
import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.Locations;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.data.util.vocab.TELNOVEL;
import org.telnovel.desktop.gui.panel.TELNOVELDesktopPanel;
import org.telnovel.desktop.gui.panel.repository.ProgressPanel;
import org.telnovel.desktop.gui.panel.repository.RepositoryDetailsPanel;
import org.telnovel.desktop.gui.panel.repository.RepositoryPopupPanel;
import org.telnovel.desktop.gui.panel.repository.RepositorySelectPanel;
import org.telnovel.desktop.gui.panel.repository.SignatureComparisonPanel;
import org.telnovel.desktop.gui.panel.workflow.AbstractWorkflowPanel;
import org.telnovel.desktop.gui.panel.workflow.WorkflowRootPanel;
import org.telnovel.desktop.gui.util.InterfaceUtils;
import org.telnovel.desktop.gui.util.PopupSelectionWindow;
import org.telnovel.desktop.gui.util.listener.DefaultBundleReceivedListener;
import org.telnovel.desktop.gui.util.listener.PublishPopUpListener;

/**
 *
 * The Main Builders interface
 */
public class TELNOVELDesktop extends DefaultBundleReceivedListener implements ActionListener {

    //The Main panel
    TELNOVELDesktopPanel telnovelDesktopPanel = new TELNOVELDesktopPanel();
    /**
     * Given the implementation on every setter call and the chosen configuration on engine
     * submission; whether it has listeners also decides if New can be enabled.
     */
    private ExecutionController executionController;
    /**
     * Loaded in both constructors and passed to the root panel in init; conceptSettings redraws
     * the panel with new concepts but does not reassign this field.
     */
    private Concepts concepts;
    private AbstractWorkflow workflow;
    private WorkflowImplementation implementation;
    /**
     * Configurations kept next to the workflow; saveBundle copies each one into the
     * implementation's aggregated resources before writing.
     */
    private List<Configuration> configurationList;
    /**
     * Created in init, so it is null until init runs.
     */
    private WorkflowRootPanel workflowRoot;
    /**
     * One chooser shared by every local save, so a later save dialog opens where the previous one
     * left off.
     */
    private JFileChooser bundleChooser = new JFileChooser();
    /**
     * Typed as AbstractButton so the same fields can hold either JButtons or JMenuItems, depending
     * on the ButtonOption passed to init.
     */
    private AbstractButton create, open, submit, close;

    //Static string values
    public static final String CREATE = "create";
    /**
     * Action command strings; actionPerformed matches incoming commands against them, so each
     * value must stay distinct.
     */
    public static final String OPEN = "open";
    public static final String SUBMIT = "submit";
    public static final String CLOSE = "close";
    public static final String LANGUAGE = "language";
    /**
     * Used only by menu items that buildMenuBar creates, so these commands exist only in toolbar
     * mode.
     */
    private static final String CONNECTION_SETTINGS = "connection_settings";
    private static final String CONCEPT_SETTINGS = "concept_settings";
    private static final String TEMP_FOLDER = "temp_folder";
    private static final String ABOUT = "about";
    private static final String HELP = "help";

    @Override
    public void acceptBundleFile(File file) {
        // Clears first so the previous bundle's panels are emptied before the new one loads; if
        // loading fails, the panel stays cleared.
        clearBundle();
        try {
            openBundle(new TELNOVELBundle(file));
        } catch (TELNOVELDesktopIOException e) {
            // A failed load is only printed, and the button state is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * SHOW_TOOLBAR puts the commands in a top menu bar that also has Settings and Help menus;
     * SHOW_BUTTONS puts four buttons in the lower pane and has no such menus.
     */
    public enum ButtonOption {
        SHOW_TOOLBAR, SHOW_BUTTONS
    }

    /**
     * Constructor for TELNOVELDesktop with default values (no bundle)
     * Display Toolbar at top
     */
    public TELNOVELDesktop(ButtonOption buttonOption) {
        // With no handler, a null option defaults to the toolbar layout.
        if (buttonOption == null) {
            buttonOption = ButtonOption.SHOW_TOOLBAR;
        }
        executionController = new ExecutionController();
        concepts = DesktopConcepts.getConcepts();
        // implementation is still null here, so init shows the empty state with Open and New
        // enabled.
        init(buttonOption);
    }

    /**
     * Constructor for TELNOVELDesktop with WorkflowEngineHandler passed in
     * Display buttons at bottom
     *
     * @param handler
     */
    public TELNOVELDesktop(WorkflowEngineHandler handler, ButtonOption buttonOption) {
        // With a handler, a null option defaults to bottom buttons.
        if (buttonOption == null) {
            buttonOption = ButtonOption.SHOW_BUTTONS;
        }
        executionController = new ExecutionController();
        try {
            concepts = DesktopConcepts.getConcepts();
            WorkflowController workflowController = new WorkflowController(handler);
            // Each setter passes the current implementation to the execution controller, so the
            // implementation is set first.
            setImplementation(workflowController.getWorkflowImplementation());
            configurationList = workflowController.getConfigurations();
            setWorkflow(workflowController.getAbstractWorkflow());
            // These fallbacks make both fields non-null, so init always takes its branch that
            // loads the bundle into the root panel.
            if (implementation == null) {
                setImplementation(new WorkflowImplementation());
            }
            if (workflow == null) {
                setWorkflow(new AbstractWorkflow());
            }
            // init is inside the try, so if the controller throws, init never runs and the
            // returned panel stays empty apart from the message dialog.
            init(buttonOption);
        } catch (TELNOVELDesktopIOException e) {
            JOptionPane.showMessageDialog(telnovelDesktopPanel, e.getMessage() + ": " + e.getFilename());
        }
    }

    /**
     * Returns the outer panel that init fills with the scroll pane; embedders add this panel to
     * their own window.
     */
    public JPanel getPanel() {
        return telnovelDesktopPanel;
    }

    /**
     * Sets up the main panel display
     */
    private void init(ButtonOption buttonOption) {
        // Runs before any component is built.
        InterfaceUtils.initImages();

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        workflowRoot = new WorkflowRootPanel(concepts);
        JPanel lowerPane = new JPanel(new BorderLayout());

        // Button mode puts the four commands in the lower pane's centre; the menu-bar mode below
        // adds them to a File menu instead.
        if (buttonOption == ButtonOption.SHOW_BUTTONS) {
            JPanel butPane = new JPanel();
            create = new JButton();
            open = new JButton();
            submit = new JButton();
            close = new JButton();
            butPane.add(create);
            butPane.add(open);
            butPane.add(submit);
            butPane.add(close);
            lowerPane.add(butPane, BorderLayout.CENTER);
        } else {
            create = new JMenuItem();
            open = new JMenuItem();
            close = new JMenuItem();
            submit = new JMenuItem();
            // Must run after the four menu items exist, because buildMenuBar adds these same
            // objects to the File menu.
            JMenuBar menuBar = buildMenuBar();
            panel.add(menuBar, BorderLayout.NORTH);
        }


        // setText, setActionCommand and addActionListener are declared on AbstractButton, so this
        // block works for either mode.
        create.setText(LocaleText.getLocaleText("New"));
        open.setText(LocaleText.getLocaleText("Open"));
        submit.setText(LocaleText.getLocaleText("Submit"));
        close.setText(LocaleText.getLocaleText("Close"));

        create.setActionCommand(CREATE);
        open.setActionCommand(OPEN);
        submit.setActionCommand(SUBMIT);
        close.setActionCommand(CLOSE);

        create.addActionListener(this);
        open.addActionListener(this);
        submit.addActionListener(this);
        close.addActionListener(this);

        // The progress panel is given the outer panel as its parent component.
        ProgressPanel progressPanel = new ProgressPanel(telnovelDesktopPanel);
        JLabel version = new JLabel("TELNOVEL Desktop v1.5.1");
        lowerPane.add(version, BorderLayout.BEFORE_LINE_BEGINS);
        lowerPane.add(progressPanel, BorderLayout.AFTER_LINE_ENDS);
        // Both listeners go to the bundle monitor; dispose clears the monitor's listeners again.
        BundleMonitor.addListener(new PublishPopUpListener(telnovelDesktopPanel));
        BundleMonitor.addListener(this);

        panel.add(workflowRoot, BorderLayout.CENTER);
        panel.add(lowerPane, BorderLayout.PAGE_END);
        // Example: the handler constructor always gives a non-null implementation, so it shows the
        // bundle with Submit and Close enabled; the plain constructor leaves it null and shows New
        // and Open instead.
        if (implementation != null) {
            workflowRoot.setBundle(workflow, implementation, configurationList);
            toggleButtons(false);
        } else {
            toggleButtons(true);
        }

        JScrollPane scroller = new JScrollPane(panel);
        // Sizes the scroller 20 pixels wider and 5 pixels taller than the content's preferred
        // size, giving room for the vertical scrollbar and border.
        scroller.setPreferredSize(new Dimension(panel.getPreferredSize().width + 20, panel.getPreferredSize().height + 5));

        telnovelDesktopPanel.setLayout(new BorderLayout());
        telnovelDesktopPanel.add(scroller);
    }

    /**
     * Create the menu bar which goes displayed at the top of the main panel
     *
     * @return menubar
     */
    private JMenuBar buildMenuBar() {

        // The File menu takes the four shared action items; the Settings and Help items are local
        // to the menu and reach actionPerformed only through their commands.
        JMenuBar jMenuBar = new JMenuBar();

        JMenu fileMenu = new JMenu(LocaleText.getLocaleText("File"));
        fileMenu.add(create);
        fileMenu.add(open);
        fileMenu.add(submit);
        fileMenu.add(close);

        jMenuBar.add(fileMenu);

        // Each settings item sends its own command to this instance; actionPerformed maps it to
        // the matching private dialog method.
        JMenuItem languageItem = new JMenuItem(LocaleText.getLocaleText("Language") + "..");
        languageItem.setActionCommand(LANGUAGE);
        languageItem.addActionListener(this);

        JMenuItem connectionSettingsItem = new JMenuItem(LocaleText.getLocaleText("Remote Locations") + "..");
        connectionSettingsItem.setActionCommand(CONNECTION_SETTINGS);
        connectionSettingsItem.addActionListener(this);

        JMenuItem conceptSettingsItem = new JMenuItem(LocaleText.getLocaleText("Inport Concepts") + "..");
        conceptSettingsItem.setActionCommand(CONCEPT_SETTINGS);
        conceptSettingsItem.addActionListener(this);

        JMenuItem tempFolderItem = new JMenuItem(LocaleText.getLocaleText("Temporary Files") + "..");
        tempFolderItem.setActionCommand(TEMP_FOLDER);
        tempFolderItem.addActionListener(this);

        JMenu settingMenu = new JMenu(LocaleText.getLocaleText("Settings"));
        settingMenu.add(languageItem);
        settingMenu.add(connectionSettingsItem);
        settingMenu.add(conceptSettingsItem);
        settingMenu.add(tempFolderItem);

        jMenuBar.add(settingMenu);

        JMenu helpMenu = new JMenu(LocaleText.getLocaleText("Help"));

        JMenuItem helpItem = new JMenuItem(LocaleText.getLocaleText("Help"));
        helpItem.setActionCommand(HELP);
        helpItem.addActionListener(this);

        JMenuItem aboutItem = new JMenuItem(LocaleText.getLocaleText("About"));
        aboutItem.setActionCommand(ABOUT);
        aboutItem.addActionListener(this);

        helpMenu.add(helpItem);
        helpMenu.add(aboutItem);

        jMenuBar.add(helpMenu);

        return jMenuBar;
    }

    /**
     * Open a bundle for viewing/editing
     *
     * @param bundle
     * @throws TELNOVELDesktopIOException
     */
    public void openBundle(TELNOVELBundle bundle) throws TELNOVELDesktopIOException {
        // Unlike acceptBundleFile, this does not clear the root panel first; setBundle replaces
        // the displayed contents.
        WorkflowController workflowController = new WorkflowController(bundle);

        setImplementation(workflowController.getWorkflowImplementation());
        configurationList = workflowController.getConfigurations();
        setWorkflow(workflowController.getAbstractWorkflow());
        // Missing parts of the bundle are replaced with empty objects, so the port comparison
        // below and setBundle never see null fields.
        if (implementation == null) {
            setImplementation(new WorkflowImplementation());
        }
        if (workflow == null) {
            setWorkflow(new AbstractWorkflow());
        }
        //use the abstract workflow's signature when it has more ports than the implementation's
        if (implementation.getSignature() != null && workflow.getSignature() != null) {
            // Example: an implementation signature with 2 ports and a workflow signature with 3
            // leads the implementation to take the workflow's signature object; with equal counts
            // the implementation keeps its own.
            if (implementation.getSignature().getPorts().size() < workflow.getSignature().getPorts().size()) {
                implementation.setSignature(workflow.getSignature());
            }
        }

        workflowRoot.setBundle(workflow, implementation, configurationList);

        // Switches to the open-bundle state: Submit and Close on, New and Open off.
        toggleButtons(false);
    }

    /**
     * Validates the workflow and implementation objects
     *
     * @return - true if valid, false if not
     */
    private boolean validateAll() {
        // Collects the implementation's errors and the workflow's errors into one set, so both are
        // reported in a single dialog.
        Set<ValidationError> validationErrorSet = DataUtils.validate(implementation);
        validationErrorSet.addAll(DataUtils.validate(workflow));

        // Each error adds only its field name, one per line under the heading; any error at all
        // stops the submit.
        if (validationErrorSet.size() > 0) {
            StringBuilder sb = new StringBuilder("Validation Error(s):\n");
            for (ValidationError ve : validationErrorSet) {
                sb.append(ve.getField()).append("\n");
            }
            JOptionPane.showMessageDialog(telnovelDesktopPanel, sb.toString());
            return false;
        }
        return true;
    }

    /**
     * Save the current workflow as a Bundle
     *
     * @param file - file to write bundle to
     * @return bundle file created
     * @throws TELNOVELDesktopIOException
     */
    public File saveBundle(File file) throws TELNOVELDesktopIOException {
        // The base URI is set on every save, before the resources are written.
        implementation.setBaseURI("http://telnovel-workflow/bundle/");

        //Add configuration
        for (AggregatedResource aggregatedResource : configurationList) {
            // Each call appends the configurations and the workflow to the implementation's
            // aggregated resources before BundleManager writes the whole implementation to the
            // file.
            implementation.getAggregatedResources().add(aggregatedResource);
        }
        implementation.getAggregatedResources().add(workflow);
        BundleManager.saveWorkflow(file, implementation);
        return file;
    }

    /**
     * true means no bundle is open: Open is on, Submit and Close are off, and New is on only while
     * the execution controller has no listeners; false reverses this and also turns New off.
     */
    public void toggleButtons(boolean toggle) {
        create.setEnabled(toggle && !executionController.hasListeners());
        open.setEnabled(toggle);
        submit.setEnabled(!toggle);
        close.setEnabled(!toggle);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Dispatches on the action command string; commands that match none of the constants are
        // ignored.
        String eventCommand = event.getActionCommand();
        if (eventCommand.equals(CREATE)) {
            create();
        } else if (eventCommand.equals(OPEN)) {
            open(telnovelDesktopPanel);
        } else if (eventCommand.equals(SUBMIT)) {
            submit();
        } else if (eventCommand.equals(CLOSE)) {
            close();
        } else if (eventCommand.equals(LANGUAGE)) {
            setLanguage();
        } else if (eventCommand.equals(CONNECTION_SETTINGS)) {
            connectionSettings();
        } else if (eventCommand.equals(CONCEPT_SETTINGS)) {
            conceptSettings();
        } else if (eventCommand.equals(TEMP_FOLDER)) {
            tempFolder();
        } else if (eventCommand.equals(HELP)) {
            help();
        } else if (eventCommand.equals(ABOUT)) {
            about();
        }
    }

    /**
     * Clear all bundle details and prepare for new one
     */
    public void clearBundle() {
        workflowRoot.clearBundle();
    }

    private void connectionSettings() {
        RepositoryDetailsPanel rdp = new RepositoryDetailsPanel();
        // Message type -1 is the plain style, so the dialog shows no icon; the details are written
        // only when OK is pressed.
        int ret = JOptionPane.showConfirmDialog(telnovelDesktopPanel, rdp, "Manage Remote Locations", JOptionPane.OK_CANCEL_OPTION, -1);
        if (ret == JOptionPane.OK_OPTION) {
            rdp.updateDetails();
        }
    }

    private void conceptSettings() {
        Object[] options = {"Import from Repository", "Reload Default Concepts", "Cancel"};
        // choice is the index into options, so 0 is the repository, 1 the defaults, and 2 or a
        // closed dialog (-1) does nothing.
        int choice = JOptionPane.showOptionDialog(telnovelDesktopPanel, "Please select where to import concepts from."
                , "Import Concepts", JOptionPane.YES_NO_CANCEL_OPTION, -1, null, options, options[0]); //default button
        try {
            if (choice == 0) {
                //options[0] -> Use Repository
                RepositorySelectPanel repositorySelectPanel = new RepositorySelectPanel(false);
                int res = JOptionPane.showConfirmDialog(telnovelDesktopPanel, repositorySelectPanel, "Select Repository", JOptionPane.OK_CANCEL_OPTION, -1);
                // 0 is the OK result; Cancel or closing leaves the concepts unchanged.
                if (res == 0) {
                    TELNOVELRepository telnovelRepository = repositorySelectPanel.getSelectedItem();
                    // The endpoint name is added directly to the repository URI, so that URI must
                    // already end with a path separator.
                    Concepts newConcepts = DataUtils.updateConcepts(telnovelRepository.getUri() + "getconcepts", telnovelRepository.getUserCredentials());
                    workflowRoot.redrawConcepts(newConcepts);
                }
            } else if (choice == 1) {
                //options[1] -> Reload Default Concepts
                Concepts newConcepts = DesktopConcepts.getDefaultConcepts();
                // The default concepts are saved to the concepts file before the panel is redrawn,
                // so they are kept.
                DesktopConcepts.updateConceptsFile(newConcepts);
                workflowRoot.redrawConcepts(newConcepts);
            }
        } catch (IOException e) {
            // Network or file failures are only printed; the panel keeps its current concepts.
            e.printStackTrace();
        }
    }

    /**
     * Create a new workflow
     */
    private void create() {
        // Replaces all three shared objects with empty ones and shows them, which moves the
        // buttons to the open-bundle state.
        setWorkflow(new AbstractWorkflow());
        setImplementation(new WorkflowImplementation());
        configurationList = new ArrayList<Configuration>();
        workflowRoot.setBundle(workflow, implementation, configurationList);
        toggleButtons(false);
    }

    /**
     * Submit the current Workflow, either to disk, directly to engine, or to a
     * telnovel repository
     */
    private void submit() {
        // Runs before validation, so validateAll checks the objects after this call.
        workflowRoot.set();
        if (validateAll()) {
            PopupSelectionWindow popupSelectionWindow =
                    new PopupSelectionWindow(telnovelDesktopPanel, "Submit Workflow", "Select method for submitting Workflow:");
            JRadioButton opt1 = popupSelectionWindow.addButton(new JRadioButton("Save the Workflow Locally"));
            JRadioButton opt2 = popupSelectionWindow.addButton(new JRadioButton("Submit Workflow to Remote Location"));
            JRadioButton opt3 = popupSelectionWindow.addButton(new JRadioButton("Submit Workflow to Engine"));
            // Local saving is preselected, so pressing OK without changing the choice saves to
            // disk.
            opt1.setSelected(true);

            //process choices
            if (popupSelectionWindow.makeSelection() == JOptionPane.OK_OPTION) {
                // A null repository means the user picked none, and the submit ends quietly.
                if (opt2.isSelected()) {
                    TELNOVELRepository telnovelRepository = InterfaceUtils.getRepository(telnovelDesktopPanel);
                    if (telnovelRepository != null) {
                        try {
                            // buildUploadURL can show further dialogs; it returns null whenever
                            // any of them is cancelled, and nothing is published in that case.
                            String uri = buildUploadURL(telnovelRepository);
                            if (uri != null) {
                                //Remove old workflow and replace with new (not doing this first in case user cancels in buildUploadURL())
                                AbstractWorkflow remove = null;
                                // The loop keeps the last AbstractWorkflow it finds, so only that
                                // one is removed before the current workflow is appended.
                                for (AggregatedResource ar : implementation.getAggregatedResources()) {
                                    if (ar instanceof AbstractWorkflow) {
                                        remove = (AbstractWorkflow) ar;
                                    }
                                }
                                if (remove != null) {
                                    implementation.getAggregatedResources().remove(remove);
                                }
                                if (workflow != null) {
                                    implementation.getAggregatedResources().add(workflow);
                                }
                                // The implementation is saved and published with the repository's
                                // credentials; success is only written to standard output.
                                BundleManager.saveAndPublishWorkflow(implementation, uri, telnovelRepository.getUserCredentials());
                                System.out.println("Bundle Published to: " + uri);
                            }
                        } catch (IOException e) {
                            // Bundle I/O errors also show the file they refer to; other I/O errors
                            // show only their message.
                            if (e instanceof TELNOVELDesktopIOException) {
                                TELNOVELDesktopIOException ex = (TELNOVELDesktopIOException) e;
                                JOptionPane.showMessageDialog(telnovelDesktopPanel, ex.getMessage() + ": " + ex.getFilename());
                            } else {
                                JOptionPane.showMessageDialog(telnovelDesktopPanel, e.getMessage());
                            }
                        }
                    }
                } else if (opt3.isSelected()) {
                    //Execute via Controller
                    Map<String, AggregatedResource> aggregatedResourceMap = new HashMap<String, AggregatedResource>();
                    // The null entry lets the user submit without a configuration; choosing it
                    // passes null to setConfiguration.
                    aggregatedResourceMap.put("No Configuration", null);
                    // The option list comes from a HashMap key set, so its order is not fixed and
                    // may not put No Configuration first.
                    aggregatedResourceMap.putAll(implementation.mapAggregatedResources(TELNOVEL.dataconfiguration));
                    Object result = JOptionPane.showInputDialog(telnovelDesktopPanel
                            , "Submit with Configuration?", "Configuration Browser",
                            JOptionPane.QUESTION_MESSAGE, null, aggregatedResourceMap.keySet().toArray(), null);
                    if (result != null) {
                        // The cast assumes every value mapped under the data configuration type is
                        // a Configuration.
                        executionController.setConfiguration((Configuration) aggregatedResourceMap.get(result));
                        try {
                            // Tells the controller's listeners about the workflow; an I/O failure
                            // is only printed.
                            executionController.notifyOfWorkflow();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //Save Locally
                    int returnVal = bundleChooser.showSaveDialog(telnovelDesktopPanel);
                    // Cancelling the save dialog skips the save and leaves the chooser untouched.
                    if (returnVal == JFileChooser.APPROVE_OPTION) {
                        File file = bundleChooser.getSelectedFile();

                        //force zip extension
                        String path = file.getAbsolutePath();
                        String extension = ".zip";
                        // Example: a path ending in wf becomes wf.zip, and wf.zip is kept; the
                        // check is case-sensitive, so wf.ZIP becomes wf.ZIP.zip.
                        if (!path.endsWith(extension)) {
                            file = new File(path + extension);
                        }
                        try {
                            saveBundle(file);
                        } catch (TELNOVELDesktopIOException e) {
                            JOptionPane.showMessageDialog(telnovelDesktopPanel, e.getMessage() + ": " + e.getFilename(), "Publish Failure", JOptionPane.INFORMATION_MESSAGE);
                        }
                        // Runs after both a successful and a failed save.
                        bundleChooser.cancelSelection();
                    }
                }
            }
        }
    }


    /**
     * Close the current bundle
     */
    public void close() {
        // Only the panel is cleared; the workflow, implementation and configuration fields keep
        // their values until the next create or open.
        clearBundle();
        toggleButtons(true);
    }

    /**
     * On Language selection, save settings for later use
     */
    private void setLanguage() {
        // The chosen value is one of the available language strings, or null if the dialog is
        // cancelled.
        String[] localesArray = LocaleText.getAvailableLanguages();
        Object result = JOptionPane.showInputDialog(telnovelDesktopPanel, "Please choose a Language",
                "Language Selection",
                JOptionPane.PLAIN_MESSAGE, null, localesArray, null
        );
        if (result != null) {
            // setLocale reports whether the choice differs from the current language; choosing the
            // current one saves nothing and shows no prompt.
            boolean languageChanged = LocaleText.setLocale(result);
            if (languageChanged) {
                try {
                    // The setting is saved, and the user is told to restart rather than have the
                    // interface relabelled now.
                    LocaleText.updateLanguageSettings();
                    JOptionPane.showMessageDialog(telnovelDesktopPanel, "Please restart TelnovelDesktop to update changes.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set the workflow to be used
     *
     * @param workflow
     */
    public void setWorkflow(AbstractWorkflow workflow) {
        // Stores the abstract workflow that submit, saveBundle and buildUploadURL read.
        this.workflow = workflow;
        executionController.setWorkflow(implementation);
    }

    /**
     * Set the workflow Implementation to be used
     *
     * @param implementation
     */
    public void setImplementation(WorkflowImplementation implementation) {
        // Also passes the new implementation to the execution controller, so engine submission
        // uses whatever implementation was set last.
        this.implementation = implementation;
        executionController.setWorkflow(implementation);
    }

    /**
     * Adding a listener does not update the New button by itself; the next toggleButtons call
     * reads the new listener count.
     */
    public void addExecutionListener(ExecutionListener listener) {
        executionController.addExecutionListener(listener);
    }

    public void removeExecutionListener(ExecutionListener listener) {
        executionController.removeExecutionListener(listener);
    }

    /**
     * Used to clear out listeners that have been added
     */
    @Override
    public void dispose() {
        // Removes every execution listener and clears the bundle monitor's listeners, including
        // the two registered in init.
        executionController.removeAllExecutionListners();
        BundleMonitor.clearListners();
    }

    /**
     * Build a string for the URL to upload file to
     *
     * @param telnovelRepository
     * @return the uri to upload to
     * @throws IOException
     */
    public String buildUploadURL(TELNOVELRepository telnovelRepository) throws IOException {
        // A repository that is not a servlet returns its URI unchanged, with no further dialogs;
        // the servlet path builds an upload URL step by step and returns null on any cancel.
        String baseURL = telnovelRepository.getUri();
        if (telnovelRepository.isTelnovelServlet()) {
            // Example: a repository URI R gives R + uploadbundle/ here.
            baseURL = baseURL + "uploadbundle/";
            //load locations
            PopupSelectionWindow popupSelectionWindow =
                    new PopupSelectionWindow(telnovelDesktopPanel, "Submit Workflow", "Select deployment method:");
            JRadioButton opt1 = popupSelectionWindow.addButton(new JRadioButton(
                    "Create new Workflow group from Workflow Implementation"));
            JRadioButton opt2 = popupSelectionWindow.addButton(new JRadioButton(
                    "Deploy new Workflow Implementation to existing Workflow group"));
            // Deploying to an existing group is preselected.
            opt2.setSelected(true);

            // Any answer other than OK, including closing the window, cancels the whole upload.
            if (popupSelectionWindow.makeSelection() != JOptionPane.OK_OPTION) {//cancelled
                return null;
            }

            if (opt1.isSelected()) {
                // Lists the repository's groups so the details panel can offer them as places for
                // the new group.
                String url = telnovelRepository.getUri() + "groups";
                List<RepositoryEntry> locations = DataUtils.readDir(url, telnovelRepository.getUserCredentials());
                AbstractWorkflowPanel awp = new AbstractWorkflowPanel(workflow, implementation, locations);
                int ret = JOptionPane.showConfirmDialog(telnovelDesktopPanel, awp, "Abstract Workflow Details", JOptionPane.OK_CANCEL_OPTION, -1);
                if (ret == JOptionPane.OK_OPTION) {
                    // OK writes the dialog's values back into the workflow and implementation; the
                    // URL stays R + uploadbundle/.
                    awp.set();
                } else {
                    return null;
                }
            } else {
                //show list of abstracts to deploy to.
                String url = telnovelRepository.getUri() + "workflows";
                List<RepositoryEntry> locations = DataUtils.readDir(url, telnovelRepository.getUserCredentials());
                // Lists the repository's existing workflows for the user to choose the target.
                RepositoryPopupPanel rpp = new RepositoryPopupPanel("Select the workflow you wish to deploy to", locations, false);
                int ret = JOptionPane.showConfirmDialog(telnovelDesktopPanel, rpp, "Select Workflow", JOptionPane.OK_CANCEL_OPTION, -1);
                if (ret == JOptionPane.OK_OPTION) {
                    // The chosen row's id is appended, so R + uploadbundle/ with id 42 becomes R +
                    // uploadbundle/42.
                    String workflowId = rpp.getSelectedRow();
                    baseURL = baseURL + workflowId;
                } else {
                    //cancelled
                    return null;
                }
                //validate signature version
                String validateURI = baseURL.replace("uploadbundle", "validatesignature");
                // validateURI replaces every uploadbundle in the URL, so R + uploadbundle/42
                // becomes R + validatesignature/42. The bundle built here is a throwaway abstract
                // workflow that carries only the implementation's signature, for the server to
                // compare.
                AbstractWorkflow validationWorkflow = new AbstractWorkflow();
                validationWorkflow.setSignature(implementation.getSignature());
                // The temporary zip is marked for deletion when the JVM exits, not when this
                // method ends.
                File file = File.createTempFile("tmp", ".zip");
                file.deleteOnExit();
                file = DataUtils.bundle(file, validationWorkflow);
                // The server's result is shown in a comparison panel before the user decides.
                SignatureResult validation = DataUtils.validate(file, validateURI, telnovelRepository.getUserCredentials());

                int res = JOptionPane.showConfirmDialog(telnovelDesktopPanel, new SignatureComparisonPanel(validation), "Login", JOptionPane.OK_CANCEL_OPTION, -1);
                if (res == JOptionPane.OK_OPTION) {
                    //good
                    if (validation.getLevel() < 2) {//error
                        res = JOptionPane.showConfirmDialog(telnovelDesktopPanel, "The Local Workflow's Signature does not match the tartget Workflow," +
                                " are you sure you want to submit?", "Invalid Signature", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        // Yes has the same value as OK_OPTION, so answering Yes adds ?force=true
                        // to the URL and the upload overrides the mismatch; No cancels.
                        if (res == JOptionPane.OK_OPTION) {
                            //continue submit - force upload
                            baseURL = baseURL + "?force=true";
                        } else {
                            //cancelled
                            return null;
                        }
                    }
                } else {//cancelled
                    return null;
                }
            }
        }
        // Non-servlet repositories reach here with the plain URI, and servlet repositories with
        // the built upload URL.
        return baseURL;
    }

    /**
     * Overwrite the default decision for the temporary file location
     */
    private void tempFolder() {
        // The field starts with the current saved location and is written back only when OK is
        // pressed.
        String tempLocation = DesktopProperties.getProperty("temp_folder_uri");
        // Declared final because the two listeners below capture it and write the picked path into
        // it.
        final JTextField tempLocationField = new JTextField(tempLocation);
        JButton selectTempFolderButton = new JButton(LocaleText.getLocaleText("Change location") + "...");
        selectTempFolderButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                JFileChooser chooser = new JFileChooser();
                chooser.setMultiSelectionEnabled(false);
                // Only folders can be chosen, one at a time.
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                int returnVal = chooser.showDialog(null, "File");
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File f = chooser.getSelectedFile();
                    // When the chooser is approved but returns no file, the field keeps its text.
                    if (f != null) {//if not, then user pressed cancel
                        tempLocationField.setText(f.getAbsolutePath());
                    }
                }
            }
        });

        JButton defaultTempFolderButton = new JButton(LocaleText.getLocaleText("Default location"));

        defaultTempFolderButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Resets only the field text; nothing is saved until OK.
                tempLocationField.setText(Locations.getDefaultTempLocation());
            }
        });

        Object[] fields = {
                tempLocationField,
                selectTempFolderButton,
                defaultTempFolderButton
        };
        int ok = JOptionPane.showConfirmDialog(telnovelDesktopPanel, fields,
                "Temporary File Location", JOptionPane.OK_CANCEL_OPTION, -1);
        if (ok == JOptionPane.OK_OPTION) {
            // The text is saved exactly as typed; it is not checked to be an existing folder.
            DesktopProperties.setProperty("temp_folder_uri", tempLocationField.getText());
        }
    }

    private void about() {
        // Builds a small HTML table with two links and shows it in a scrollable editor pane from
        // InterfaceUtils.
        StringBuilder htmlString = new StringBuilder("<html>")
                .append("<body>")
                .append("<table border='0px' cxellpadding='10px' height='100%'>")
                .append("<tr>")
                .append("<td valign='center'>")
                .append("Overview of this software can be found ")
                .append("<a href=\"http://www.telnovel-workflow.eu/wiki/-/wiki/Main/TELNOVEL+Desktop\"><b>here</b></a>")
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td>")
                .append("Project web page ")
                .append("<a href=\"http://www.telnovel-workflow.eu/web/guest\"><b>here</b></a>")
                .append("<td>")
                .append("</td>")
                .append("</table>")
                .append("</body>")
                .append("</html>");

        JEditorPane editorPane = InterfaceUtils.getEditorPane(htmlString.toString());
        JScrollPane scrollPane = new JScrollPane(editorPane);

        JOptionPane.showMessageDialog(telnovelDesktopPanel, scrollPane, "About", JOptionPane.PLAIN_MESSAGE);
    }

    private void help() {
        // The banner is loaded from the class path, and Class loader getResource returns null when
        // that icon is missing from the class path.
        StringBuilder htmlString = new StringBuilder("<html>")
                .append("<body>")
                .append("<table border='0px' cellpadding='10px' height='100%'>")
                .append("<tr>")
                .append("<td>")
                .append("<img src='").append(InterfaceUtils.getClassLoader().getResource("config/icons/SHIWAbannerSM.png").toExternalForm()).append("'>")
                .append("</td>")
                .append("</tr>")
                .append("<tr>")
                .append("<td align=center>")
                .append("Created as part of the ")
                .append("<a href=\"http://www.telnovel-workflow.eu\"><b>TELNOVEL Project</b></a>")
                .append(", funded by the EU")
                .append("</td>")
                .append("</tr>")
                .append("</table>")
                .append("</body>")
                .append("</html>");

        JEditorPane editorPane = InterfaceUtils.getEditorPane(htmlString.toString());
        JScrollPane scrollPane = new JScrollPane(editorPane);
        // Unlike the about dialog, this one is fixed at 600 by 400 so the banner has room.
        scrollPane.setPreferredSize(new Dimension(600, 400));
        JOptionPane.showMessageDialog(telnovelDesktopPanel, scrollPane, "About", JOptionPane.PLAIN_MESSAGE);
    }
}
