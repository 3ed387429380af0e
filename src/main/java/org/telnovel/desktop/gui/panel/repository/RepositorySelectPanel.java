/*
 * Builds a panel where the user picks one stored repository configuration from a combo box. It can
 * also show a "remember" checkbox, and it has a button that opens a dialog for managing the stored
 * repositories. The combo box is filled from DesktopProperties.getRepositories() when the panel is
 * built. It is filled again from the same source after the management dialog is confirmed with OK,
 * and whenever a caller invokes updateDetails(). Callers read the outcome through
 * getSelectedItem() and isRememberSelected().
 */
package org.telnovel.desktop.gui.panel.repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.telnovel.desktop.data.util.language.LocaleText;
import org.telnovel.desktop.data.util.properties.DesktopProperties;
import org.telnovel.desktop.data.util.properties.TELNOVELRepository;
import org.telnovel.desktop.gui.util.InterfaceUtils;

public class RepositorySelectPanel extends JPanel implements ActionListener {

    /**
     * Holds the repositories in the order DesktopProperties returns them, and its selection is
     * what getSelectedItem() reports.
     */
    JComboBox<TELNOVELRepository> repository = new JComboBox<TELNOVELRepository>();
    JCheckBox rememberBox = new JCheckBox();
    JButton manageRepositoriesButton;

    /**
     * When showRememberPanel is false, the checkbox is still created but never added, so
     * isRememberSelected() stays false unless a caller ticks the box in code.
     */
    public RepositorySelectPanel(boolean showRememberPanel) {
        // Runs before InterfaceUtils.EDIT_REPO is read for the manage button's icon.
        InterfaceUtils.initImages();

        setLayout(new BorderLayout(2, 2));

        List<TELNOVELRepository> repositories = DesktopProperties.getRepositories();

        //create a combobox of stored TELNOVELRepository config instances that are available.
        for (TELNOVELRepository r : repositories) {
            repository.addItem(r);
        }

        JLabel repositoryLabel = new JLabel(LocaleText.getLocaleText("Repository") + ":");
        JPanel labelPanel = new JPanel();
        labelPanel.setLayout(new BorderLayout());
        labelPanel.add(repositoryLabel, BorderLayout.BEFORE_LINE_BEGINS);

        JPanel rememberPanel = new JPanel();
        rememberPanel.setLayout(new BoxLayout(rememberPanel, BoxLayout.X_AXIS));
        JLabel rememberLabel = new JLabel(LocaleText.getLocaleText("Remember repository?"));
        rememberPanel.add(rememberBox);
        rememberPanel.add(rememberLabel);

        manageRepositoriesButton = new JButton(InterfaceUtils.EDIT_REPO);
        manageRepositoriesButton.setToolTipText("Manage Locations");
        // Fixes the icon button at 20 by 20 pixels so the combo box keeps the line-start space
        // beside it.
        manageRepositoriesButton.setPreferredSize(new Dimension(20, 20));
        manageRepositoriesButton.addActionListener(this);

        JPanel manageRepositories = new JPanel();
        manageRepositories.setLayout(new BorderLayout(2, 2));
        manageRepositories.add(repository, BorderLayout.BEFORE_LINE_BEGINS);
        manageRepositories.add(manageRepositoriesButton, BorderLayout.AFTER_LINE_ENDS);

        JPanel rememberPanelPanel = new JPanel();
        rememberPanelPanel.setLayout(new BorderLayout());
        rememberPanelPanel.add(rememberPanel, BorderLayout.BEFORE_LINE_BEGINS);

        add(labelPanel, BorderLayout.PAGE_START);
        add(manageRepositories, BorderLayout.CENTER);
        if (showRememberPanel) {

            add(rememberPanelPanel, BorderLayout.PAGE_END);
        }
    }

    /**
     * Returns null when the repository list is empty, because the combo box then has no selection.
     */
    public TELNOVELRepository getSelectedItem() {
        return (TELNOVELRepository) repository.getSelectedItem();
    }

    public boolean isRememberSelected() {
        return rememberBox.isSelected();
    }

    /**
     * Clearing and re-adding drops the previous choice, and the combo box ends up selecting the
     * first repository in the freshly read list.
     */
    public void updateDetails() {
        repository.removeAllItems();
        List<TELNOVELRepository> repositories = DesktopProperties.getRepositories();
        for (TELNOVELRepository r : repositories) {
            repository.addItem(r);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Only clicks on the manage button are handled, although this panel is registered only on
        // that button.
        if (event.getSource() == manageRepositoriesButton) {
            RepositoryDetailsPanel rdp = new RepositoryDetailsPanel();
            int ret = JOptionPane.showConfirmDialog(this,
                    rdp,
                    "Manage Remote Locations",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);

            // Cancel or closing the dialog discards the edits, so nothing is saved. On OK the
            // dialog panel's updateDetails() runs first, and only then does this panel re-read the
            // repository list.
            if (ret == JOptionPane.OK_OPTION) {
                rdp.updateDetails();
                updateDetails();
            }
        }
    }
}
