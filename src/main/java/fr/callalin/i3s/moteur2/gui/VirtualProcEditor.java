package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.processor.VirtualProc;

import java.awt.BorderLayout;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Edits the descriptor of a virtual processor; saving reads its ports from the descriptor.
 */
public class VirtualProcEditor extends ProcessorPanel {
	private final VirtualProc processor;
	private final JTextField descriptor = new JTextField(30);

	public VirtualProcEditor(VirtualProc processor) {
		this.processor = processor;
		setLayout(new BorderLayout());
		add(new JLabel("Descriptor: "), BorderLayout.WEST);
		add(descriptor, BorderLayout.CENTER);
		if (processor.getDescriptor() != null)
			descriptor.setText(processor.getDescriptor().toString());
	}

	@Override
	public void saveOptions() {
		try {
			// An invalid URI throws before any setter runs, so the processor and its links stay
			// unchanged; the user only gets a warning.
			URI uri = new URI(descriptor.getText());
			// another descriptor gives other ports: their links go, as in GaswEditor
			if (!uri.equals(processor.getDescriptor()))
				processor.removeAllEdges();
			processor.setDescriptor(uri);
			// Parsing must come after setDescriptor because it reads the descriptor just set. It
			// runs even when the URI is unchanged.
			processor.parseDescriptor();
		} catch (URISyntaxException e) {
			JOptionPane.showMessageDialog(this, "Invalid URI " + descriptor.getText(), "Invalid URI",
					JOptionPane.WARNING_MESSAGE);
		}
	}
}
