/*
 * Collects a host name and a port in a modal dialog and, on Ok, opens a monitoring connection to
 * that address and appends it to the caller's list. The dialog keeps and changes the very list
 * passed to showDialog, so the caller sees any new connection after showDialog returns. If the
 * connection fails or is not established, nothing is added and a warning is shown instead.
 * Password prompting is deferred: the supplier handed to the controller opens a password dialog
 * only when asked for a password.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.inspector.jvmmon.MonitoringController;
import com.sap.jvm.inspector.jvmmon.PasswordSupplier;
import com.sap.jvm.tools.monitor.jvmmon.JvmMon;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tracing.Trace;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class AddClusterDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 2027603424354134914L;
	/**
	 * Holds the most recently created instance, which actionPerformed uses to hide the dialog.
	 */
	private static AddClusterDialog dialog;

	private JTextField hostnameField;
	private JTextField portField;
	/**
	 * Replaced in the constructor by the caller's list, which then receives the new connections.
	 */
	private List<MonitoringController> connectionList = new ArrayList<MonitoringController>();

	public static void showDialog(JFrame frame, String title, List<MonitoringController> connectionList) {
		dialog = new AddClusterDialog(frame, title, connectionList);
		dialog.setVisible(true);
	}

	private AddClusterDialog(JFrame frame, String title, List<MonitoringController> connectionList) {
		super(frame, title, true);
		
		this.connectionList = connectionList;

		JPanel connectPanel = new JPanel(new GridBagLayout());

		TitledBorder titleBorder =  BorderFactory.createTitledBorder(Resources.getText("Cluster"));
		titleBorder.setTitleJustification(TitledBorder.LEFT);
		connectPanel.setBorder(titleBorder);

		createConnectContent(connectPanel);

		JButton okButton = new JButton(Resources.getText("Ok"));
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok");
		JButton cancelButton = new JButton(Resources.getText("Cancel"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);

		getRootPane().setDefaultButton(okButton);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

		mainPanel.add(connectPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.PAGE_END);

		Container contentPane = getContentPane();

		contentPane.add(mainPanel, BorderLayout.CENTER);

		setLocationRelativeTo(frame);
		pack();
		setResizable(false);
	}

	public void actionPerformed(ActionEvent e) {
		if ("Cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
		}
		else if ("Ok".equals(e.getActionCommand())) {
			String host = hostnameField.getText();
			// Falls back to 1099, the port field's initial value, when the text is not a whole
			// number, for example an empty field or "abc".
			int port = 1099;
			try {
				port = Integer.parseInt(portField.getText());
			} catch (NumberFormatException e1) {
				// ignore
			}
			// Hidden before connecting, so the dialog is already closed when the password prompt
			// or the warning appears.
			dialog.setVisible(false);
			try {
				MonitoringController toAdd = 
						new MonitoringController(host, port, new PasswordSupplier() {
													public String get() throws IOException {
														PasswordDialog.showDialog(null, Resources.getText("Password required"));
														return PasswordDialog.getPassword();
													}
												},
												!JvmMon.isNew());
				// A controller can be built without throwing and still not be connected, so only
				// connected controllers are added to the list.
				if (toAdd.isConnected()) {
					connectionList.add(toAdd);
				} else {
					JOptionPane.showMessageDialog(null, Resources.getText("No connection can be established. Is the jvmmond tool running on the remote host?"),
							Resources.getText("Connection error"), JOptionPane.WARNING_MESSAGE);
				}
			} catch (IOException e1) {
				// An IOException from the constructor is logged and then reported with the same
				// warning as an unconnected controller.
				Trace.get(getClass()).error(e1, "Caught exception, should not happen here.");
				JOptionPane.showMessageDialog(null, Resources.getText("No connection can be established. Is the jvmmond tool running on the remote host?"), 
						Resources.getText("Connection error"), JOptionPane.WARNING_MESSAGE);
			}
		}

	}

	private void createConnectContent(JPanel connectPanel) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);

		// hostname controls
		JLabel hostnameLabel = new JLabel(Resources.getText("Host:"));

		hostnameField = new JTextField();
		hostnameField.setColumns(20);
		hostnameField.setEnabled(true);
		hostnameField.setEditable(true);

		c.gridy = 0;
		c.gridx = 0;
		connectPanel.add(hostnameLabel, c);
		c.gridy = 0;
		c.gridx = 1;
		connectPanel.add(hostnameField, c);

		// port controls
		JLabel portLabel = new JLabel(Resources.getText("Port:"));

		portField = new JTextField();
		// Pre-filled with the same port that actionPerformed falls back to.
		portField.setText("1099"); //$NON-NLS-1$
		portField.setColumns(20);
		portField.setEnabled(true);
		portField.setEditable(true);

		c.gridy = 1;
		c.gridx = 0;
		connectPanel.add(portLabel, c);
		c.gridy = 1;
		c.gridx = 1;
		connectPanel.add(portField, c);
	}
}
