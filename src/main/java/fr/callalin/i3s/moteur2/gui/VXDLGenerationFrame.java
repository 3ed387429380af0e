/*
 * Swing window that collects a strategy, a resource count and an output file, runs a
 * VXDLGeneration on a background thread, then shows the result. generate reads the form and
 * disables the button. The worker runs the generation and releases the ResourcesSimulator in a
 * finally block. showResult, queued back to the event thread, fills the result panel and enables
 * the button again.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.execution.ResourcesSimulator;
import fr.callalin.i3s.moteur2.execution.Workflow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Window of the VXDL generation: asks for the strategy, the number of resources and the file,
 * runs the generation for the workflow, then shows the bandwidths chosen and the timeline of the
 * last simulated run (the task flow log).
 */
public class VXDLGenerationFrame extends JFrame {
    private Workflow workflow;
    private JComboBox<String> strategyjComboBox;
    private JSpinner resourcesjSpinner;
    private JTextField filejTextField;
    private JButton generatejButton;
    private JLabel statusjLabel;
    private JPanel resultjPanel;

    public VXDLGenerationFrame(Workflow workflow) {
        super("VXDL generation");
        this.workflow = workflow;
        initComponents();
    }

    private void initComponents() {
        // The selected index, not the text, is passed as the strategy: 0 FIFO, 1 Naive, 2 Smart.
        strategyjComboBox = new JComboBox<String>(new String[] {"FIFO", "Naive", "Smart"});
        // Between 1 and 10000 resources, 10 by default.
        resourcesjSpinner = new JSpinner(new SpinnerNumberModel(10, 1, 10000, 1));
        filejTextField = new JTextField(new File(System.getProperty("user.dir"), "infrastructure.vxdl").getPath(), 25);
        JButton browsejButton = new JButton("Browse...");
        browsejButton.addActionListener(e -> {
            // The chooser opens in the folder of the path currently typed.
            JFileChooser chooser = new JFileChooser(new File(filejTextField.getText()).getParentFile());
            if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
                filejTextField.setText(chooser.getSelectedFile().getPath());
        });
        generatejButton = new JButton("Generate");
        generatejButton.addActionListener(e -> generate());
        statusjLabel = new JLabel(" ");

        JPanel file = new JPanel(new BorderLayout());
        file.add(filejTextField, BorderLayout.CENTER);
        file.add(browsejButton, BorderLayout.EAST);
        JPanel form = new JPanel(new GridLayout(0, 2, 5, 5));
        form.add(new JLabel("Strategy"));
        form.add(strategyjComboBox);
        form.add(new JLabel("Resources"));
        form.add(resourcesjSpinner);
        form.add(new JLabel("VXDL file"));
        form.add(file);
        form.add(statusjLabel);
        form.add(generatejButton);

        // Two rows: the strategy panel of the generation and, when a task flow log exists, its
        // drawing.
        resultjPanel = new JPanel(new GridLayout(2, 1));
        getContentPane().add(form, BorderLayout.NORTH);
        getContentPane().add(resultjPanel, BorderLayout.CENTER);
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setPreferredSize(new Dimension(700, 550));
        pack();
    }

    /**
     * Runs the generation out of the event thread, then shows its result.
     */
    private void generate() {
        // Form values are read on the event thread before the worker starts, so the worker does
        // not read the form.
        final int strategy = strategyjComboBox.getSelectedIndex();
        final int resources = (Integer) resourcesjSpinner.getValue();
        final String vxdlfile = filejTextField.getText();
        // Disabling the button keeps a second generation from starting until showResult enables it
        // again.
        generatejButton.setEnabled(false);
        statusjLabel.setText("Generating...");
        new Thread(() -> {
            VXDLGeneration generation = new VXDLGeneration(workflow, resources, strategy, vxdlfile);
            try {
                generation.run();
                // The result panel is filled through invokeLater because Swing components must be
                // changed on the event thread.
                SwingUtilities.invokeLater(() -> showResult(generation, vxdlfile));
            } finally {
                // each generation builds its model from its own strategy and resources
                ResourcesSimulator.release();
            }
        }).start();
    }

    private void showResult(VXDLGeneration generation, String vxdlfile) {
        // Old results are removed so a second run replaces the first.
        resultjPanel.removeAll();
        resultjPanel.add(generation.getStrategyPanel());
        if (new File("/tmp/tasksflow.log").exists())
            resultjPanel.add(new DrawingArea());
        statusjLabel.setText("Written " + new File(vxdlfile).getName());
        generatejButton.setEnabled(true);
        // revalidate and repaint make the panel lay out and draw its new children.
        resultjPanel.revalidate();
        resultjPanel.repaint();
    }
}
