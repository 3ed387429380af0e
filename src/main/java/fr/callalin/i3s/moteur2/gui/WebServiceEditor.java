/*
 * Lets the user point a web-service processor at a WSDL and pick one of its operations, then
 * rebuilds the processor's ports on save. The Load button fills the operation list from the WSDL
 * typed in. saveOptions writes the WSDL and operation back to the processor, drops its links and
 * ports, and recreates the ports from the operation's request and response sequences. It then has
 * the node editor reload and lay out its ports.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.graph.Port;
import fr.callalin.i3s.moteur2.processor.WebService;
import fr.callalin.i3s.moteur2.services.WebServiceParser;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.net.URI;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.wsdl.WSDLException;

/**
 * Edits the WSDL and operation of a web-service processor; saving builds its ports from the
 * operation's request and response.
 */
public class WebServiceEditor extends ProcessorPanel {
	private final WebService processor;
	private final NodeEditor nodeEditor;
	private final JTextField wsdl = new JTextField(30);
	/**
	 * Until Load is pressed this holds only the processor's current operation, so saving an
	 * untouched editor keeps that operation.
	 */
	private final JComboBox<String> operation = new JComboBox<String>();

	public WebServiceEditor(WebService processor, NodeEditor nodeEditor) {
		this.processor = processor;
		this.nodeEditor = nodeEditor;
		setLayout(new BorderLayout());
		JPanel fields = new JPanel(new GridLayout(2, 2));
		fields.add(new JLabel("WSDL: "));
		fields.add(wsdl);
		fields.add(new JLabel("Operation: "));
		fields.add(operation);
		add(fields, BorderLayout.CENTER);
		JButton load = new JButton("Load operations");
		load.addActionListener(e -> loadOperations());
		add(load, BorderLayout.EAST);
		if (processor.getWSDL() != null) {
			wsdl.setText(processor.getWSDL().toString());
			if (processor.getOperation() != null)
				operation.addItem(processor.getOperation());
		}
	}

	private void loadOperations() {
		try {
			// Emptied before parsing, so a WSDL that fails to read leaves an empty list rather
			// than the previous WSDL's operations.
			operation.removeAllItems();
			for (String op : WebServiceParser.getOperations(new URI(wsdl.getText())))
				operation.addItem(op);
		} catch (URISyntaxException | WSDLException e) {
			JOptionPane.showMessageDialog(this, "Cannot read WSDL " + wsdl.getText() + ": " + e.getMessage(),
					"Invalid WSDL", JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public void saveOptions() {
		String op = (String) operation.getSelectedItem();
		// With no operation chosen, e.g. after a Load that found none, saving changes nothing.
		if (op == null)
			return;
		try {
			URI uri = new URI(wsdl.getText());
			// Same WSDL and same operation: returning here keeps the existing links and ports,
			// which the steps below would discard.
			if (uri.equals(processor.getWSDL()) && op.equals(processor.getOperation()))
				return;
			processor.setWSDL(uri);
			processor.setOperation(op);
			processor.removeAllEdges();
			for (Port p : processor.getInputPorts())
				processor.removeInputPort(p.getName());
			for (Port p : processor.getOutputPorts())
				processor.removeOutputPort(p.getName());
			WebServiceParser.createInputs(processor, WebServiceParser.getRequestSequence(uri, op));
			WebServiceParser.createOutputs(processor, WebServiceParser.getResponseSequence(uri, op));
			// The node editor must reload the ports and lay them out again, or it would still show
			// the ports removed above.
			nodeEditor.resetIOs();
			nodeEditor.layoutStrategy();
		} catch (URISyntaxException | WSDLException e) {
			JOptionPane.showMessageDialog(this, "Cannot read WSDL " + wsdl.getText() + ": " + e.getMessage(),
					"Invalid WSDL", JOptionPane.WARNING_MESSAGE);
		}
	}
}
