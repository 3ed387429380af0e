/*
 * Modal dialog that shows a processor's ports and iteration strategy and hosts the options panel
 * the processor supplies. resetIOs and layoutStrategy rebuild the ports and strategy views from
 * the processor. The constructor calls both, and they can be called again after the processor
 * changes. OK asks the panel to save its options before closing; Cancel just closes.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.processor.InputPort;
import fr.callalin.i3s.moteur2.processor.OutputPort;
import fr.callalin.i3s.moteur2.processor.Processor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The dialog editing a processor: its ports, its iteration strategy and the panel of its kind
 * (processor.getPanel), whose options are saved on OK.
 */
public class NodeEditor extends JDialog {
	private final Processor processor;
	private final ProcessorPanel panel;
	private final DefaultListModel<String> inputs = new DefaultListModel<String>();
	private final DefaultListModel<String> outputs = new DefaultListModel<String>();
	private final JLabel strategy = new JLabel();

	public NodeEditor(Frame owner, Processor processor) {
		super(owner, "Processor \"" + processor.getName() + "\"", true);
		this.processor = processor;
		JPanel ports = new JPanel(new GridLayout(1, 2));
		JScrollPane in = new JScrollPane(new JList<String>(inputs));
		in.setBorder(BorderFactory.createTitledBorder("input ports"));
		JScrollPane out = new JScrollPane(new JList<String>(outputs));
		out.setBorder(BorderFactory.createTitledBorder("output ports"));
		ports.add(in);
		ports.add(out);
		JPanel top = new JPanel(new BorderLayout());
		top.add(ports, BorderLayout.CENTER);
		top.add(strategy, BorderLayout.SOUTH);
		getContentPane().add(top, BorderLayout.NORTH);

		// The processor may give no panel; then nothing fills the centre and OK only closes the
		// dialog.
		panel = processor.getPanel(this);
		if (panel != null)
			getContentPane().add(panel, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			if (panel != null)
				panel.saveOptions();
			dispose();
		});
		buttons.add(cancel);
		buttons.add(ok);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter triggers OK, so it also saves the panel's options.
		getRootPane().setDefaultButton(ok);

		resetIOs();
		layoutStrategy();
		pack();
	}

	/** Shows the processor's current ports. */
	public void resetIOs() {
		inputs.clear();
		for (Port p : processor.getInputPorts()) {
			// Each port is cast, so every input port must be an InputPort and every output port an
			// OutputPort.
			InputPort port = (InputPort) p;
			inputs.addElement(port.getName() + " : " + fr.callalin.i3s.moteur2.processor.Type.getString(port.getType()) + " (depth " + port.getDepth() + ")");
		}
		outputs.clear();
		for (Port p : processor.getOutputPorts()) {
			OutputPort port = (OutputPort) p;
			outputs.addElement(port.getName() + " : " + fr.callalin.i3s.moteur2.processor.Type.getString(port.getType()) + " (depth " + port.getDepth() + ")");
		}
	}

	/** Shows the processor's current iteration strategy. */
	public void layoutStrategy() {
		String s = "default (cross product of all input ports)";
		if (processor.getStrategy() != null) {
			StringWriter w = new StringWriter();
			try {
				// On IOException the text written so far is shown.
				processor.getStrategy().write(w, "");
			} catch (IOException e) {
			}
			// Collapses whitespace and strips the port tags, so an element written as <port
			// name="a" /> shows as just a.
			s = w.toString().replaceAll("\\s+", " ").replace("<port name=\"", "").replace("\" />", "");
		}
		strategy.setText("iteration strategy: " + s);
		// Packs again because the label text, and so its width, has changed.
		pack();
	}
}
