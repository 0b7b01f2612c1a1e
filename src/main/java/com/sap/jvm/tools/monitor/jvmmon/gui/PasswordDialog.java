/*
 * Modal dialog that asks for a password and tells the caller whether Ok was pressed, keeping the
 * entered text in a static field read later through getPassword. showDialog creates a fresh
 * dialog, clears its ok flag, blocks in setVisible until actionPerformed records the button and
 * hides the dialog, then returns that flag. Cancel leaves the stored password as it was, so
 * getPassword should be read only after showDialog returns true.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * A class for creating password dialog.
 */
public class PasswordDialog extends JDialog implements ActionListener {
	private static PasswordDialog dialog;
	
	private JPasswordField passwordField;
	/**
	 * Static, so it outlives the dialog and keeps the last password entered with Ok across every
	 * later dialog.
	 */
	private static String password;
	
	/**
	 * Set by actionPerformed before the dialog hides, and read by showDialog after setVisible
	 * returns.
	 */
	private boolean ok;
	
	/**
	 * Shows password dialog.
	 * 
	 * @param frame parent frame
	 * @param title dialog title
	 * @return true if OK button was clicked
	 */
	public static boolean showDialog(JFrame frame, String title){
		dialog = new PasswordDialog(frame, title);
		// Cleared first so that closing the window without a button press counts as a cancel.
		dialog.ok = false;
		dialog.setVisible(true);
		return dialog.ok;
	}
	
	/**
	 * Returns entered password
	 */
	public static String getPassword() {
		return password;
	}
	
	/**
	 * Constructor of password dialog.
	 * 
	 * @param frame parent frame
	 * @param title dialog title
	 */
	private PasswordDialog(JFrame frame, String title) {
	    super(frame, title, true);
		
		JPanel parameterPanel = new JPanel(new FlowLayout());
		// No border here, unlike the titled panels of the other dialogs.
		parameterPanel.setBorder(null);
		
		createParameterContent(parameterPanel);
		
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
		
		Container contentPane = getContentPane();
		contentPane.add(parameterPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);
		setLocationRelativeTo(frame);
        pack();
        setResizable(false);		
	}
	
	/**
	 * Every path ends in hiding the dialog, which releases the blocked showDialog call.
	 */
	public void actionPerformed(ActionEvent e) {
		if("Cancel".equals(e.getActionCommand())) {
			dialog.ok = false;
		} else if ("Ok".equals(e.getActionCommand())) {
			// Stored before ok is set, so a true result always comes with the password of this
			// dialog.
			password = this.passwordField.getText();
			dialog.ok = true;
		}
		dialog.setVisible(false);
	}
	
	private void createParameterContent(JPanel descriptionPanel) {
		JLabel infoLabel = new JLabel(Resources.getText("Password:"));
		
		this.passwordField = new JPasswordField();
		passwordField.setColumns(30);
		passwordField.setEnabled(true);
		passwordField.setEditable(true);
		
		descriptionPanel.add(infoLabel);
		descriptionPanel.add(passwordField);
	}
}
