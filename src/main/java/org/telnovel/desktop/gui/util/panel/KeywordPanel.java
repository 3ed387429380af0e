/*
 * Keeps keywords in a list model that the text field and the add and remove buttons edit, and that
 * getKeywords copies out. The controls start disabled, and setKeywords, setEnabled(true) or
 * setButtons(true) turns them on. Adds and removes mark the panel modified; setKeywords and
 * clearKeywords reset the mark.
 */
package org.telnovel.desktop.gui.util.panel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.telnovel.desktop.gui.util.InterfaceUtils;

/**
 * Edits a list of keywords: type one and add it, or select one and remove it.
 */
public class KeywordPanel extends JPanel implements ActionListener {

    /**
     * True after an add or remove through the controls; loading or clearing resets it.
     */
    private boolean modificationsPresent = false;
    private DefaultListModel<String> keywordModel = new DefaultListModel<String>();
    private JList<String> keywordList = new JList<String>(keywordModel);
    private JTextField keywordField = new JTextField(15);
    private JButton addKeyword = new JButton(InterfaceUtils.ADD_ICON);
    private JButton removeKeyword = new JButton(InterfaceUtils.REMOVE_ICON);

    public KeywordPanel() {
        setLayout(new BorderLayout(2, 2));
        addKeyword.setToolTipText("Add Keyword");
        removeKeyword.setToolTipText("Remove Keyword");
        addKeyword.setPreferredSize(new Dimension(20, 20));
        removeKeyword.setPreferredSize(new Dimension(20, 20));
        addKeyword.addActionListener(this);
        keywordField.addActionListener(this);
        removeKeyword.addActionListener(this);

        JPanel buttons = new JPanel();
        buttons.add(addKeyword);
        buttons.add(removeKeyword);
        JPanel header = new JPanel(new BorderLayout(2, 2));
        header.add(new JLabel("Keywords:"), BorderLayout.LINE_START);
        header.add(keywordField, BorderLayout.CENTER);
        header.add(buttons, BorderLayout.LINE_END);
        JScrollPane scroller = new JScrollPane(keywordList);
        scroller.setPreferredSize(new Dimension(250, 60));
        add(header, BorderLayout.PAGE_START);
        add(scroller, BorderLayout.CENTER);
        // Editing stays off until keywords are loaded or the panel is enabled.
        setButtons(false);
    }

    public void setKeywords(List<String> keywords) {
        keywordModel.clear();
        if (keywords != null) {
            for (String k : keywords) {
                keywordModel.addElement(k);
            }
        }
        modificationsPresent = false;
        // Loading, even a null list, enables the controls; clearKeywords leaves them as they are.
        setButtons(true);
    }

    public List<String> getKeywords() {
        // A new list, so callers can change it without touching the model.
        List<String> keywords = new ArrayList<String>();
        for (int i = 0; i < keywordModel.size(); i++) {
            keywords.add(keywordModel.get(i));
        }
        return keywords;
    }

    public void clearKeywords() {
        keywordModel.clear();
        // Setting null empties the field.
        keywordField.setText(null);
        modificationsPresent = false;
    }

    /**
     * Enables or disables the editing controls.
     */
    public void setButtons(boolean enabled) {
        addKeyword.setEnabled(enabled);
        removeKeyword.setEnabled(enabled);
        keywordField.setEnabled(enabled);
        keywordList.setEnabled(enabled);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setButtons(enabled);
    }

    public boolean isModificationsPresent() {
        return modificationsPresent;
    }

    public void setModificationsPresent(boolean modificationsPresent) {
        this.modificationsPresent = modificationsPresent;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Enter in the field acts like the add button.
        if (e.getSource() == addKeyword || e.getSource() == keywordField) {
            String keyword = keywordField.getText().trim();
            // Example: " draft " adds draft. Typing draft again is ignored, as is blank text, but
            // the field is cleared either way. The match is case-sensitive, so Draft is added
            // beside draft.
            if (!keyword.isEmpty() && !keywordModel.contains(keyword)) {
                keywordModel.addElement(keyword);
                modificationsPresent = true;
            }
            keywordField.setText(null);
        } else if (e.getSource() == removeKeyword) {
            int index = keywordList.getSelectedIndex();
            if (index >= 0) {
                // The list is neither sorted nor filtered, so its selected index is the model
                // index.
                keywordModel.remove(index);
                modificationsPresent = true;
            }
        }
    }
}
