/*
 * Modal dialog that reads a from/to port pair and, on Ok, sets it as the default debug port range
 * of every VM in the list it was given. showDialog builds a new instance, keeps it in a static
 * field and shows it; because the dialog is modal, setVisible(true) blocks the caller until
 * actionPerformed hides it. The constructor calls createSettingsContent to build the two number
 * fields, then wires Ok and Cancel to actionPerformed. On Ok the range is checked, applied to each
 * VM and the dialog closes; bad input shows an error and keeps the dialog open.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.tools.monitor.jvmmon.Resources;
import com.sap.jvm.tools.monitor.jvmmon.VmDescription;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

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
 * A class for creating JVM Monitor debbugging port range dialog. 
 */
public class DebuggingPortRangeDialog extends JDialog implements ActionListener, PropertyChangeListener {
	/**
	 * Every showDialog call replaces this with the newest instance, and actionPerformed hides the
	 * dialog through it.
	 */
	private static DebuggingPortRangeDialog dialog;
	/**
	 * Held by reference and walked once when Ok is pressed.
	 */
	private ArrayList<VmDescription> vmDescriptions;
	
	/**
	 * Created in createSettingsContent; actionPerformed reads their committed values, not the raw
	 * text.
	 */
	private JFormattedTextField numFromPortField;
	private JFormattedTextField numToPortField;
	
	/**
	 * Shows JVM Monitor port range dialog.
	 * 
	 * @param frame parent frame
	 * @param title dialog title
	 * @param vmDescriptions list of VMs for which the specified debugging port range should be set
	 */
	public static void showDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions){
		dialog = new DebuggingPortRangeDialog(frame, title, vmDescriptions);
		dialog.setVisible(true);
	}
	
	/**
	 * Constructor of port range dialog.
	 * 
	 * @param frame parent frame
	 * @param title dialog title
	 * @param vmDescriptions list of VMs for which the specified debugging port range should be set
	 */
	private DebuggingPortRangeDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions) {
	    // The true flag makes the dialog modal, which is what makes showDialog wait until the
	    // dialog is hidden.
	    super(frame, title, true);
		
		this.vmDescriptions = vmDescriptions;
		
		JPanel settingsPanel = new JPanel(new FlowLayout());
		TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Settings"));
		titleBorder.setTitleJustification(TitledBorder.LEFT);		
		settingsPanel.setBorder(titleBorder);
		
		// Must run before actionPerformed can be triggered, since it creates the two fields that
		// actionPerformed reads.
		createSettingsContent(settingsPanel);
		
		JButton okButton = new JButton(Resources.getText("Ok"));
		okButton.addActionListener(this);
		okButton.setActionCommand("Ok");
		
		JButton cancelButton = new JButton(Resources.getText("Cancel"));
		cancelButton.setActionCommand("Cancel");
		cancelButton.addActionListener(this);
		
		// Pressing Enter anywhere in the dialog fires the Ok action.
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
		contentPane.add(settingsPanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.PAGE_END);
		setLocationRelativeTo(frame);
        pack();
        setResizable(false);		
	}
	
	public void actionPerformed(ActionEvent e) {
		if("Cancel".equals(e.getActionCommand())) {
			dialog.setVisible(false);
		} else if ("Ok".equals(e.getActionCommand())) {
			
			// Parse the input values
			int fromPort = 0, toPort = 0;			
			try {
				// The formatter's DecimalFormat yields a Number, and intValue keeps only its low
				// 32 bits, so an entry beyond int range can come out negative and is then rejected
				// by the check below.
				fromPort = ((Number) numFromPortField.getValue()).intValue();
				toPort = ((Number) numToPortField.getValue()).intValue();
				
				// Check if the values make sense
				if (fromPort < 0 || toPort < 0) {
					JOptionPane.showMessageDialog(this, 
							Resources.getText("The port range is not valid. Negative values are not allowed."), 
							Resources.getText("Invalid Input"), JOptionPane.ERROR_MESSAGE);
					return;			
				}
				
				if (fromPort > toPort) {
					JOptionPane.showMessageDialog(this, 
							Resources.getText("The port range is not valid. The left boundary is greater than the right one."), 
							Resources.getText("Invalid Input"), JOptionPane.ERROR_MESSAGE);
					return;
				}				
			} catch (Exception ex) {
				// Any other failure, such as a value that is not a Number, is only printed; no VM
				// is changed and the dialog stays open.
				ex.printStackTrace();
				return;
			}
			
			// Each VM gets its own PortRange with the same bounds; an empty list changes nothing
			// and the dialog still closes.
			for (int i = 0; i < vmDescriptions.size(); i++) {
				VmDescription vmDescription = vmDescriptions.get(i);
				try {					
					// An InvalidVmException affects only that VM; the loop goes on with the rest.
					vmDescription.getVm().setDefaultDebugPortRange(
							new PortRange(fromPort, toPort));					
				} catch (InvalidVmException ex) {
					// An invalid VM is skipped
				}
			}
			
			dialog.setVisible(false);
			return;
		}		
	}
	
	/**
	 * Both fields share one NumberFormatter. setAllowsInvalid(false) refuses keystrokes that would
	 * not parse, and the pattern has no grouping, so only plain digits are accepted. The fields
	 * start at 8000 and 8100.
	 */
	private void createSettingsContent(JPanel settingsPanel) {
		JLabel portRangeLabel = new JLabel(Resources.getText("Port range:"));
		
		NumberFormatter formatter = null;					
		try {
			formatter = new NumberFormatter();
			formatter.setAllowsInvalid(false);
			formatter.setFormat(new DecimalFormat("##############"));
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
		
		numFromPortField = new JFormattedTextField(formatter);
		numFromPortField.setColumns(4);
		numFromPortField.setValue(new Integer(8000));
		numFromPortField.addPropertyChangeListener("fromPort", this);
		numFromPortField.setEnabled(true);
		numFromPortField.setEditable(true);
		
		JLabel portRangeSep = new JLabel(" - ");

		numToPortField = new JFormattedTextField(formatter);
		numToPortField.setColumns(4);
		numToPortField.setValue(new Integer(8100));
		numToPortField.addPropertyChangeListener("toPort", this);
		numToPortField.setEnabled(true);
		numToPortField.setEditable(true);
		
		settingsPanel.add(portRangeLabel);
		settingsPanel.add(numFromPortField);
		settingsPanel.add(portRangeSep);
		settingsPanel.add(numToPortField);
	}

	/**
	 * When the event comes from the from-field, its current value is copied into the to-field, so
	 * both bounds become equal; events from any other source are ignored.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
        JFormattedTextField source = (JFormattedTextField)evt.getSource();
        if (source == numFromPortField) {
            Object newValue = source.getValue();
            numToPortField.setValue(newValue);            
        }		
	}
}
