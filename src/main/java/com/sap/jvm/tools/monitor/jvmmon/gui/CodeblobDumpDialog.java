/*
 * Asks the user for a method name and a detail flag in a modal dialog. The confirmed values are
 * kept in static fields, so callers can read them afterwards and the next dialog starts
 * pre-filled. showDialog builds a fresh dialog, blocks until Ok or Cancel hides it, and returns
 * whether Ok was pressed. Callers should read getMethodName and getDetailFlag after showDialog
 * returns true; after a Cancel these still hold the previously confirmed values.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class CodeblobDumpDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = -4665086660483868594L;
	
	/**
	 * Holds the most recently created instance; actionPerformed records the result through it.
	 */
	private static CodeblobDumpDialog dialog;

	/**
	 * Shared across all instances and updated only on Ok; the name starts empty and the flag
	 * starts unchecked.
	 */
	private static String lastMethodName = ""; //$NON-NLS-1$
	private static boolean lastDetailFlag = false;

	private JTextField methodNameField;
	private JCheckBox detailCheckBox;

	/**
	 * True only when Ok closed the dialog; it is cleared before each showing.
	 */
	private boolean ok;

	public static boolean showDialog(JFrame frame, String title) {
		dialog = new CodeblobDumpDialog(frame, title);
		dialog.ok = false;
		// The dialog is modal, so this call returns only after the dialog has been hidden.
		dialog.setVisible(true);
		return dialog.ok;
	}

	// the last method name entered
	public static String getMethodName() {
		return lastMethodName;
	}

	// the last detail status flag
	public static boolean getDetailFlag() {
		return lastDetailFlag;
	}

	private CodeblobDumpDialog(JFrame frame, String title) {
		super(frame, title, true);

		JPanel parameterPanel = new JPanel(new GridBagLayout());

		TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources
				.getText("Codeblob selection")); //$NON-NLS-1$
		titleBorder.setTitleJustification(TitledBorder.LEFT);
		parameterPanel.setBorder(titleBorder);

		createParameterContent(parameterPanel);

		JButton okButton = new JButton(Resources.getText("Ok")); //$NON-NLS-1$
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok"); //$NON-NLS-1$

		JButton cancelButton = new JButton(Resources.getText("Cancel")); //$NON-NLS-1$
		cancelButton.setActionCommand("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(this);

		// Makes Enter in the text field trigger Ok.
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
	 * Routes by action command. Cancel leaves the stored values untouched, while Ok copies the
	 * field and the checkbox into the statics. Either way the dialog is hidden, which lets
	 * showDialog return. Closing through the window frame takes neither path, so ok stays false.
	 */
	public void actionPerformed(ActionEvent e) {
		if ("Cancel".equals(e.getActionCommand())) { //$NON-NLS-1$
			dialog.ok = false;
		}
		else
			if ("Ok".equals(e.getActionCommand())) { //$NON-NLS-1$
				lastMethodName = methodNameField.getText();
				lastDetailFlag = detailCheckBox.isSelected();
				dialog.ok = true;
			}
		dialog.setVisible(false);
	}
	
	private void createParameterContent(JPanel descriptionPanel) {
		JLabel infoLabel = new JLabel(Resources.getText("Method name:"));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(5, 5, 5, 5);
		c.anchor = GridBagConstraints.WEST;

		methodNameField = new JTextField();
		methodNameField.setColumns(20);
		// Pre-fills the field from the last confirmed values, so a repeated dump needs no
		// retyping.
		methodNameField.setText(lastMethodName);
		methodNameField.setEnabled(true);
		methodNameField.setEditable(true);

		detailCheckBox = new JCheckBox();
		detailCheckBox.setText(Resources.getText("Detailed info"));
		detailCheckBox.setEnabled(true);
		detailCheckBox.setSelected(lastDetailFlag);

		// The label and the field share row 0, and the checkbox sits in column 1 of row 1,
		// directly under the field.
		c.gridy = 0;
		c.gridx = 0;
		descriptionPanel.add(infoLabel, c);
		c.gridy = 0;
		c.gridx = 1;
		descriptionPanel.add(methodNameField, c);
		c.gridy = 1;
		c.gridx = 1;
		descriptionPanel.add(detailCheckBox, c);
	}
}
