/*
 * Lets the user type a flags string in a modal dialog and, on Ok, sends that same string to every
 * VM in the list given to showDialog. Each VM is changed separately, so an IOException from one VM
 * is logged and the remaining VMs are still tried. Cancel, or closing the window, sends nothing.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tracing.Trace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CommandLineFlagsDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 6694851974876708031L;

	/**
	 * Holds the most recently created instance, which actionPerformed uses to hide the dialog.
	 */
	private static CommandLineFlagsDialog dialog;

	/**
	 * The caller's list, walked through on Ok; with an empty list, Ok does nothing except close
	 * the dialog.
	 */
	private List<MonitoredVm> vms;

	private JTextField flagsField;

	public static void showDialog(JFrame frame, String title,
			List<MonitoredVm> vms) {
		dialog = new CommandLineFlagsDialog(frame, title, vms);
		dialog.setVisible(true);
	}

	private CommandLineFlagsDialog(JFrame frame, String title,
			List<MonitoredVm> vms) {
		super(frame, title, true);
		this.vms = vms;

		JPanel settingsPanel = new JPanel(new FlowLayout());

		TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources
				.getText("Settings"));
		titleBorder.setTitleJustification(TitledBorder.LEFT);
		settingsPanel.setBorder(titleBorder);

		createSettingsContent(settingsPanel);

		JButton okButton = new JButton(Resources.getText("Ok"));
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok");

		JButton cancelButton = new JButton(Resources.getText("Cancel"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);

		getRootPane().setDefaultButton(okButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		setContentPane(content);

		Container contentPane = getContentPane();
		contentPane.add(settingsPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);

		setLocationRelativeTo(frame);
		pack();
		setResizable(false);
	}

	public void actionPerformed(ActionEvent e) {
		if ("Cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
		} else if ("Ok".equals(e.getActionCommand())) {

			// The text is sent unparsed, and an empty field is still sent to each VM as an empty
			// string.
			String flags = flagsField.getText();

			for (MonitoredVm vm : vms) {
				try {
					vm.changeCommandLineFlags(flags);
				} catch (IOException ex) {
					// Only logged, with no message to the user, so in the dialog a VM that failed
					// looks the same as one that was changed.
					Trace.get(this.getClass()).error(ex);
				}
			}
			// Hidden only after every VM has been tried, so the dialog stays open while the
			// changes are being sent.
			dialog.setVisible(false);
		}
	}

	private void createSettingsContent(JPanel settingsPanel) {
		JLabel flagsLabel = new JLabel(Resources.getText("Flags:"));

		flagsField = new JTextField();
		flagsField.setColumns(20);
		flagsField.setEnabled(true);
		flagsField.setEditable(true);

		// FlowLayout places the label and the field side by side on one row.
		settingsPanel.add(flagsLabel);
		settingsPanel.add(flagsField);

	}
}
