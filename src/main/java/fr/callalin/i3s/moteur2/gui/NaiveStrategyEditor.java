/*
 * Strategy editor that gives all links one bandwidth: a text field holds the value, and a
 * read-only area lists each link with its bandwidth in Mbps.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.execution.Link;
import fr.callalin.i3s.moteur2.execution.Workflow;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Strategy editor for one cluster per processor, reached by links that share one bandwidth; the
 * links are listed under it.
 */
public class NaiveStrategyEditor extends Strategy {
    private JTextField bwdjTextField;
    private JTextArea linksjTextArea;

    public NaiveStrategyEditor(int strategy, Workflow workflow) {
        super(strategy, workflow);
        initComponents();
    }

    /**
     * One value goes to every link; otherwise the values go to the links by position.
     */
    @Override
    public void setBandwidth(double[] _bwd) {
        int i = 0;
        // Example: with three links, {5} sets 5 on each, while {5, 6, 7} sets 5, 6 and 7 in link
        // order.
        for (Link link : links)
            link.setBandwidth(_bwd.length == 1 ? _bwd[0] : _bwd[i++]);
        // The field shows only the first value, even when the links got different ones.
        bwdjTextField.setText(Double.toString(_bwd[0]));
        showLinks();
    }

    private void showLinks() {
        StringBuilder text = new StringBuilder();
        for (Link link : links)
            text.append(link.getSource()).append(" -> ").append(link.getDest()).append(": ")
                    .append(link.getBandwidth()).append(" Mbps\n");
        linksjTextArea.setText(text.toString());
    }

    private void initComponents() {
        // The field starts at 10, the same bandwidth the links get in the base constructor.
        bwdjTextField = new JTextField("10", 20);
        bwdjTextField.setHorizontalAlignment(JTextField.RIGHT);
        linksjTextArea = new JTextArea(8, 30);
        linksjTextArea.setEditable(false);
        JPanel line = new JPanel();
        line.add(new JLabel("Bandwidth"));
        line.add(bwdjTextField);
        setLayout(new BorderLayout());
        add(line, BorderLayout.NORTH);
        add(new JScrollPane(linksjTextArea), BorderLayout.CENTER);
        showLinks();
    }

    @Override
    public void saveOptions() {
        // Text that is not a number makes parseDouble throw NumberFormatException before any link
        // changes.
        double bwd = Double.parseDouble(bwdjTextField.getText());
        for (Link link : links)
            link.setBandwidth(bwd);
        showLinks();
    }
}
