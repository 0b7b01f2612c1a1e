package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

/**
 * This class allows the user to set the default debugging port
 * range for all selected processes
 */
public class DebuggingPortRangeDialog extends JDialog implements ActionListener, PropertyChangeListener {

	/**
	 * Holds the instance from the latest showDialog call; actionPerformed hides the dialog through
	 * this field rather than through this.
	 */
	private static DebuggingPortRangeDialog dialog;
	private List<MonitoredVm> vms;
	private JFormattedTextField numFromPortField;
	private JFormattedTextField numToPortField;

	/**
	 * Method to show the settings dialog.
	 * @param frame is the parent frame
	 * @param title is the title of the dialog window
	 * @param vms is the list of virtual machines for which the port range
	 * 			  should be set as default debugging port range.
	 */
	public static void showDialog(JFrame frame, String title, List<MonitoredVm> vms) {
		// The dialog is modal, so this call blocks until Ok or Cancel hides it.
		dialog = new DebuggingPortRangeDialog(frame, title, vms);
		dialog.setVisible(true);
	}

	/**
	 * Default Constructor.
	 * @param frame is the parent frame.
	 * @param title is the title of the dialog window.
	 * @param vms is the list monitored virtual machines.
	 */
	private DebuggingPortRangeDialog(JFrame frame, String title, List<MonitoredVm> vms) {
		super(frame, title, true);

		this.vms = vms;

		// Settings
		JPanel settingsPanel = new JPanel(new FlowLayout());
		TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Settings"));
		titleBorder.setTitleJustification(TitledBorder.LEFT);
		settingsPanel.setBorder(titleBorder);
		createSettingsContent(settingsPanel);

		// Buttons
		JButton okButton = new JButton(Resources.getText("Ok"));
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok");
		JButton cancelButton = new JButton(Resources.getText("Cancel"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		setContentPane(content);

		Container contentPane = this.getContentPane();
		contentPane.add(settingsPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);

		this.setLocationRelativeTo(frame);
		this.pack();
		this.setResizable(false);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if ("Cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
		} else if ("Ok".equals(e.getActionCommand())) {
			// These zeros are never applied. Every path that fails to read both fields returns
			// before the loop.
			int fromPort = 0;
			int toPort = 0;
			try {
				// A null or non-numeric field value throws here. The catch below prints it and
				// leaves the dialog open without changing any VM.
				fromPort = ((Number) numFromPortField.getValue()).intValue();
				toPort = ((Number) numToPortField.getValue()).intValue();
				// Negative values are checked before order. Equal bounds pass, so a single-port
				// range such as 8000 - 8000 is accepted.
				if (fromPort < 0 || toPort < 0) {
					JOptionPane.showMessageDialog(this,
							Resources.getText("The port range is not valid. Negative values are not allowed."),
							Resources.getText("Invalid Input"), JOptionPane.ERROR_MESSAGE);
					return;
				} else if (fromPort > toPort) {
					JOptionPane.showMessageDialog(this,
							Resources.getText("The port range is not valid. The left boundary is greater than the right one."),
							Resources.getText("Invalid Input"), JOptionPane.ERROR_MESSAGE);
					return;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}

			MonitoredVm vm;
			// Each VM is set on its own. An IOException on one is printed and the rest still get
			// the range. The dialog closes either way.
			for (int i=0; i < vms.size(); i++) {
				vm = vms.get(i);
				try {
					vm.setDefaultDebuggingPortRange(fromPort, toPort);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			dialog.setVisible(false);
		}
	}

	/**
	 * Method to create the content of the settings tab.
	 * @param settingsPanel is the panel containg the settings tab.
	 */
	private void createSettingsContent(JPanel settingsPanel) {

		// Port Range
		JLabel portRangeLabel = new JLabel(Resources.getText("Port range:"));

		NumberFormatter formatter = null;
		try {
			formatter = new NumberFormatter();
			// Keystrokes that would not parse under the format are rejected as they are typed.
			formatter.setAllowsInvalid(false);
			// This pattern has no grouping separator and no fraction part, so 8000 shows as
			// "8000". Both fields share this one formatter.
			formatter.setFormat(new DecimalFormat("##############"));
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure neither field is created, and the panel stays empty.
			return;
		}
		numFromPortField = new JFormattedTextField(formatter);
		numFromPortField.setColumns(4);
		// The default range is 8000 - 8100.
		numFromPortField.setValue(new Integer(8000));
		numFromPortField.addPropertyChangeListener("fromPort", this); //$NON-NLS-1$
		numFromPortField.setEnabled(true);
		numFromPortField.setEditable(true);
		JLabel portRangeSep = new JLabel(" - ");
		numToPortField = new JFormattedTextField(formatter);
		numToPortField.setColumns(4);
		numToPortField.setValue(new Integer(8100));
		numToPortField.addPropertyChangeListener("toPort", this); //$NON-NLS-1$
		numToPortField.setEnabled(true);
		numToPortField.setEditable(true);

		settingsPanel.add(portRangeLabel);
		settingsPanel.add(numFromPortField);
		settingsPanel.add(portRangeSep);
		settingsPanel.add(numToPortField);
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Only events from the From field act. They copy its value into the To field, so both
		// bounds then hold the same port.
		JFormattedTextField source = (JFormattedTextField) evt.getSource();
		if (source == numFromPortField) {
			Object newValue = source.getValue();
			this.numToPortField.setValue(newValue);
		}
	}
}
