/*
 * Modal dialog that asks for a text note and, on Ok, requests a heap dump carrying that note from
 * each VM in the given list. showDialog creates the instance, keeps it in a static field and
 * blocks in setVisible until actionPerformed hides it. The constructor must call
 * createDescriptionContent, because that creates infoField, which actionPerformed reads. Cancel
 * hides the dialog without dumping.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import java.io.IOException;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tools.monitor.jvmmon.VmDescription;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class HeapDumpDialog extends JDialog implements ActionListener {
	/**
	 * Replaced on every showDialog call; actionPerformed hides the dialog through it.
	 */
	private static HeapDumpDialog dialog;
	private ArrayList<VmDescription> vmDescriptions;
	
	private JTextField infoField;
	
	public static void showDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions){
		dialog = new HeapDumpDialog(frame, title, vmDescriptions);
		dialog.setVisible(true);
	}
	
	private HeapDumpDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions) {
	    // Modal, so showDialog returns only after Ok or Cancel hides the dialog.
	    super(frame, title, true);
		
		this.vmDescriptions = vmDescriptions;
		
		JPanel descriptionPanel = new JPanel(new FlowLayout());
		TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Description"));
		titleBorder.setTitleJustification(TitledBorder.LEFT);		
		descriptionPanel.setBorder(titleBorder);
		
		createDescriptionContent(descriptionPanel);
		
		JButton okButton = new JButton(Resources.getText("Ok"));
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok");
		
		JButton cancelButton = new JButton(Resources.getText("Cancel"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		
		// Enter triggers Ok and starts the dumps.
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
		contentPane.add(descriptionPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);
		setLocationRelativeTo(frame);
        pack();
        setResizable(false);		
	}
	
	public void actionPerformed(ActionEvent e) {
		if("Cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
		} else if ("Ok".equals(e.getActionCommand())) {
			// Read once, so every VM gets the same note; empty text is passed on as is.
			String info = infoField.getText();
			
			// One dump request per VM. A VM whose dump fails (IOException) is skipped, and the
			// rest still dump.
			for (int i = 0; i < vmDescriptions.size(); i++) {
				VmDescription vmDescription = vmDescriptions.get(i);
				try {
					// Dumps run one after another on the event thread, so the dialog stays open
					// until the last call returns.
					vmDescription.getVm().dumpHeap(info);
				} catch (IOException ex) {
					// An invalid VM is skipped
				}
			}
			
			// Hidden only after every VM has been tried.
			dialog.setVisible(false);
		}		
	}
	
	private void createDescriptionContent(JPanel descriptionPanel) {
		JLabel infoLabel = new JLabel(Resources.getText("Information saved with the heap dump:"));
		
		this.infoField = new JTextField();
		infoField.setColumns(20);
		infoField.setEnabled(true);
		infoField.setEditable(true);
		
		descriptionPanel.add(infoLabel);
		descriptionPanel.add(infoField);
	}
}
