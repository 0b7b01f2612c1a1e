/*
 * Modal dialog that takes one flags string and applies it to each monitored VM in the given list
 * when Ok is pressed. showDialog builds a new instance, stores it in the static field and blocks
 * until a button hides it. actionPerformed reads the text field created by createSettingsContent.
 * Cancel only hides the dialog and applies nothing.
 */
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
 * <p>
 * GUI dialog to set command line flag settings.
 * </p>
 */
public class CommandLineFlagsDialog extends JDialog implements ActionListener {
    
    private static CommandLineFlagsDialog dialog;
     
    /**
     * The caller's list, iterated on Ok; with an empty list, Ok only closes the dialog.
     */
    private List<MonitoredVm> vms;
    private JTextField flagsField;

    public static void showDialog(JFrame frame, String title, List<MonitoredVm> vms) {
        dialog = new CommandLineFlagsDialog(frame, title, vms);
        dialog.setVisible(true);
    }
    
    /**
     * Private constructor only accessible by factory to ensure modality 
     * @param frame
     * @param title
     * @param vms
     */
    private CommandLineFlagsDialog(JFrame frame, String title, List<MonitoredVm> vms) { 
        super(frame, title, true);
        
        this.vms = vms;
               
        // Main > Settings
        JPanel settingsPanel = new JPanel(new FlowLayout());
        TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Settings"));
        titleBorder.setTitleJustification(TitledBorder.LEFT);
        settingsPanel.setBorder(titleBorder);
        createSettingsContent(settingsPanel);
        
        // "Main -> Buttons"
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
        
        // overall content
        Container contentPane  = getContentPane();
        contentPane.add(settingsPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.PAGE_END);
        
        setLocationRelativeTo(frame);

        pack();
        setResizable(false);
    }
    
    /**
     * Handle button pressed events
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        if ("Cancel".equals(e.getActionCommand())) {
            dialog.setVisible(false);
        } else if ("Ok".equals(e.getActionCommand())) {
            // The raw text, which may be empty, is passed unchanged to every VM; reading the flags
            // is left to changeCommandLineFlags.
            String flags = flagsField.getText();
            for (MonitoredVm vm : vms) {
                try { 
                    // A failure on one VM prints its stack trace and the loop moves on. The
                    // remaining VMs still receive the flags, and the dialog still closes.
                    vm.changeCommandLineFlags(flags);
                } catch(IOException e1) {
                    e1.printStackTrace();
                }
            }
            dialog.setVisible(false);
        }
    }
    
    /**
     * A single label and text field in a FlowLayout; the field is kept in flagsField for
     * actionPerformed to read.
     */
    private void createSettingsContent(JPanel settingsPanel) {
        JLabel flagsLabel = new JLabel(Resources.getText("Flags:"));
        flagsField = new JTextField();
        flagsField.setColumns(20);
        flagsField.setEnabled(true);
        flagsField.setEditable(true);
        
        settingsPanel.add(flagsLabel);
        settingsPanel.add(flagsField);
    }
}
