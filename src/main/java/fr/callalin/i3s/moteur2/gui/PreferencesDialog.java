/*
 * Modal dialog that edits the client preferences. Every field is initialised from the
 * ClientPreferences singleton when the dialog is built. The General tab lays the fields out as
 * label and control pairs, and the Plugins tab holds a PluginsPanel. Save writes all values back
 * in one ClientPreferences.save call and closes the dialog only when that succeeds. Values the
 * dialog does not show (configuration file, MyProxy and VOMS servers) are read from the current
 * preferences and passed back unchanged.
 */
package fr.callalin.i3s.moteur2.gui;

import fr.callalin.i3s.moteur2.common.Constants.GridExecMode;
import fr.callalin.i3s.moteur2.preferences.ClientPreferences;
import fr.callalin.i3s.moteur2.services.ServerName;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * The client preferences (general, engine server, simulation, log, GASW, outputs, certificate) and
 * the plugins (PluginsPanel), written with ClientPreferences.save on Save.
 */
public class PreferencesDialog extends JDialog {
	private final ClientPreferences prefs = ClientPreferences.getPreferences();
	private final JCheckBox warnings = new JCheckBox("", prefs.getWarnings());
	private final JCheckBox advSim = new JCheckBox("", prefs.getAdvSim());
	private final JTextField dotPath = new JTextField(prefs.getDotPath());
	private final JCheckBox restartDot = new JCheckBox("", prefs.isRestartDot());
	/**
	 * Items are the known ServerName objects; the constructor makes the box editable so a new
	 * host:port can be typed.
	 */
	private final JComboBox<Object> server = new JComboBox<Object>(prefs.getServerNames().toArray());
	private final JSpinner nInputs = spinner(prefs.getNInputs());
	private final JSpinner nArrayItems = spinner(prefs.getNArrayItems());
	private final JSpinner mean = spinner(prefs.getMean());
	private final JSpinner stdev = spinner(prefs.getStDev());
	private final JCheckBox random = new JCheckBox("", prefs.isRandomInput());
	private final JTextField logFile = field(prefs.getLogFile());
	private final JSpinner logLevel = spinner(prefs.getLogLevel());
	private final JComboBox<GridExecMode> gaswMode = new JComboBox<GridExecMode>(GridExecMode.values());
	private final JTextField gaswTempDir = field(prefs.getGASWTempDir());
	private final JCheckBox saveOutput = new JCheckBox("", prefs.getSaveOutput());
	private final JTextField outputFolder = field(prefs.getOutputFolder());
	private final JTextField template = new JTextField(prefs.getOutputFilenameTemplate());
	private final JTextField certFile = field(prefs.getUserCertFile());
	private final JTextField keyFile = field(prefs.getUserKeyFile());
	private final JButton save = new JButton("Save");
	private final PluginsPanel plugins = new PluginsPanel(false, save, prefs.getPlugins());

	public PreferencesDialog(JFrame owner) {
		super(owner, "Preferences", true);
		server.setEditable(true);
		// Selects the saved index only when it is within the list; otherwise the box keeps its
		// default selection.
		if (prefs.getServerIndex() < server.getItemCount())
			server.setSelectedIndex(prefs.getServerIndex());
		gaswMode.setSelectedItem(prefs.getGASWExecMode());

		JPanel form = new JPanel(new GridLayout(0, 2, 4, 2));
		row(form, "Show warnings", warnings);
		row(form, "Advanced simulation", advSim);
		row(form, "dot program", dotPath);
		row(form, "Restart dot for each drawing", restartDot);
		row(form, "Engine server (host:port)", server);
		row(form, "Simulation: number of inputs", nInputs);
		row(form, "Simulation: items per array", nArrayItems);
		row(form, "Simulation: mean time (ms)", mean);
		row(form, "Simulation: standard deviation (ms)", stdev);
		row(form, "Simulation: random inputs", random);
		row(form, "Log file", logFile);
		row(form, "Log level", logLevel);
		row(form, "GASW execution mode", gaswMode);
		row(form, "GASW temporary folder", gaswTempDir);
		row(form, "Save outputs", saveOutput);
		row(form, "Output folder", outputFolder);
		row(form, "Output file name", template);
		row(form, "User certificate", certFile);
		row(form, "User key", keyFile);
		JTabbedPane tabs = new JTabbedPane();
		tabs.add("General", new JScrollPane(form));
		tabs.add("Plugins", plugins);
		getContentPane().add(tabs, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dispose());
		// When save returns false the dialog stays open, so the user can correct the server.
		save.addActionListener(e -> {
			if (save())
				dispose();
		});
		buttons.add(cancel);
		buttons.add(save);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	private static JSpinner spinner(int value) {
		// Spinners take integers from 0 upward in steps of 1, which lets value cast the result to
		// Integer.
		return new JSpinner(new SpinnerNumberModel(value, 0, Integer.MAX_VALUE, 1));
	}

	private static JTextField field(File file) {
		// A null file shows as empty text, and file turns empty or blank text back into null, so
		// an unset path survives a round trip.
		return new JTextField(file == null ? "" : file.getPath());
	}

	private static File file(JTextField field) {
		return field.getText().trim().isEmpty() ? null : new File(field.getText().trim());
	}

	private static int value(JSpinner spinner) {
		return (Integer) spinner.getValue();
	}

	private static void row(JPanel form, String label, JComponent field) {
		form.add(new JLabel(label));
		form.add(field);
	}

	/**
	 * Writes the values shown (a server typed as host:port is added to the list); false, after
	 * telling the user, when the server can't be read.
	 */
	public boolean save() {
		ArrayList<ServerName> servers = new ArrayList<ServerName>(prefs.getServerNames());
		Object selected = server.getSelectedItem();
		// A list entry is found by position; typed text comes back as a String, which equals no
		// ServerName, so it takes the parse branch.
		int index = servers.indexOf(selected);
		if (index < 0 && selected != null) {
			// Example: "gate:8080" adds host gate with port 8080; "gate" raises
			// ArrayIndexOutOfBoundsException and "gate:x" NumberFormatException, and both are
			// reported to the user; anything after a second colon is ignored.
			String[] hostPort = selected.toString().trim().split(":");
			try {
				servers.add(new ServerName(hostPort[0], Integer.parseInt(hostPort[1])));
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				JOptionPane.showMessageDialog(this, "The engine server must be given as host:port", "Invalid server",
						JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// The added server is last, so its index is the list size minus one.
			index = servers.size() - 1;
		}
		// Math.max maps the -1 of a null selection to 0, the first server; the order of arguments
		// must match the ClientPreferences.save signature.
		prefs.save(prefs.getConfigFile(), warnings.isSelected(), advSim.isSelected(), dotPath.getText().trim(), servers,
				Math.max(index, 0), value(nInputs), value(nArrayItems), value(mean), value(stdev), random.isSelected(),
				file(logFile), value(logLevel), restartDot.isSelected(), plugins.getPlugins(),
				(GridExecMode) gaswMode.getSelectedItem(), saveOutput.isSelected(), file(outputFolder),
				template.getText().trim(), file(gaswTempDir), prefs.getMyproxyServer().getHost(),
				prefs.getMyproxyServer().getPort(), prefs.getVomsServer().getHost(), prefs.getVomsServer().getPort(),
				prefs.getVomsServer().getDN(), prefs.getVomsServer().getName(), file(certFile), file(keyFile));
		return true;
	}
}
