package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;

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

/**
 * This class is used to compose the heap dump information.
 */
public class HeapDumpDialog extends JDialog implements ActionListener {

	/**
	 * Holds the instance from the latest showDialog call; actionPerformed hides the dialog through
	 * it.
	 */
	private static HeapDumpDialog dialog;
	
	private List<MonitoredVm> vms;
	private JTextField infoField;
	
	/**
	 * Shows a modal dialog to let the user type
	 * in the information which should be associated with the heap dump.
	 * @param frame is the parent frame
	 * @param title is the title of the dialog window
	 * @param vms is a list of MonitoredVm
	 */
	
	public static void showDialog(JFrame frame, String title, List<MonitoredVm> vms) {
		dialog = new HeapDumpDialog(frame, title, vms);
		dialog.setVisible(true);
	}

	/**
	 * Use showDialog to show this dialog. 
	 * @param frame is the parent frame
	 * @param title is the title of the dialog window
	 * @param vms is a list of MonitoredVm
	 */
	private HeapDumpDialog(JFrame frame, String title, List<MonitoredVm> vms) {
		// The dialog is modal, so showDialog blocks until Ok or Cancel hides it.
		super(frame, title, true);
		
		this.vms = vms;
		
		// Description
		JPanel descriptionPanel = new JPanel(new FlowLayout());
		TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Description"));
		titleBorder.setTitleJustification(TitledBorder.LEFT);
		descriptionPanel.setBorder(titleBorder);
		createDescriptionContent(descriptionPanel);
	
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
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		setContentPane(content);

		Container contentPane = this.getContentPane();
		contentPane.add(descriptionPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);
		
		this.setLocationRelativeTo(frame);
		this.pack();
		this.setResizable(false);		
	}

	
	public void actionPerformed(ActionEvent e) {
		if ("Cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
		} else if ("Ok".equals(e.getActionCommand())) {
			// The same text, possibly empty, is sent with the dump of every selected VM.
			String info = infoField.getText();
			for (int i=0; i<vms.size(); i++) {
				MonitoredVm vm = vms.get(i);
				try {
					// VMs are handled in list order. The dialog closes after the loop even if
					// every dump failed, and the user is not told.
					vm.dumpHeap(true, info);
				} catch (IOException ex) {
					// failures are ignored, the next VM is processed
				}
			}
			dialog.setVisible(false);
		}

	}

	
	private void createDescriptionContent(JPanel descriptionPanel) {

		JLabel infoLabel = new JLabel(Resources.getText("Information saved with the heap dump:"));
		// This field must exist before actionPerformed reads it. The constructor creates it
		// through this method before the dialog is shown.
		infoField = new JTextField(); 
		infoField.setColumns(20);
		infoField.setEnabled(true);
		infoField.setEditable(true);
		
		descriptionPanel.add(infoLabel);
		descriptionPanel.add(infoField);
	}

}
