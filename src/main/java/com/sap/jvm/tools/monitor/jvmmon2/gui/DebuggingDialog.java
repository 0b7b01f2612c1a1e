/*
 * Modal dialog that lets the user choose a suspend policy and, on Ok, asks each monitored VM in
 * the list to open a debug port. The combo box index maps through two parallel arrays to a policy.
 * Only whether that policy is suspend-all, together with the onlyLocal flag given to showDialog,
 * reaches openDebugPort. showDialog builds a new instance, stores it in the static field and
 * blocks until a button hides it.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.SuspendPolicy;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * GUI dialog to set debugging settings.
 * </p>
 */
public class DebuggingDialog extends JDialog implements ActionListener {
    
    /**
     * Display labels that line up by index with SUSPEND_POLICIES: entry i of the combo selects
     * policy i, so both arrays must change together.
     */
    private static final String[] SUSPEND_POLICY_STRINGS = {Resources.getText("Suspend None"), Resources.getText("Suspend All")};
    
    private static final SuspendPolicy[] SUSPEND_POLICIES = {SuspendPolicy.SUSPEND_NONE, SuspendPolicy.SUSPEND_ALL};
    
    private static DebuggingDialog dialog;
     
    private ArrayList<MonitoredVm> vms;
    private JComboBox suspendPolicyList;
    /**
     * Passed unchanged to every openDebugPort call.
     */
    private final boolean onlyLocal;

    public static void showDialog(JFrame frame, String title, ArrayList<MonitoredVm> vms, boolean onlyLocal) {
        dialog = new DebuggingDialog(frame, title, vms, onlyLocal);
        dialog.setVisible(true);
    }
    
    /**
     * Private constructor only accessible by factory to ensure modality 
     * @param frame
     * @param title
     * @param vms
     * @param onlyLocal
     */
    private DebuggingDialog(JFrame frame, String title, ArrayList<MonitoredVm> vms, boolean onlyLocal) { 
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
        // Assigned last in the constructor; it is read only in actionPerformed.
        this.onlyLocal = onlyLocal;
    }
    
    /**
     * Handle button pressed events
     * @param e
     */
    public void actionPerformed(ActionEvent e) {
        if ("Cancel".equals(e.getActionCommand())) {
            dialog.setVisible(false);
        } else if ("Ok".equals(e.getActionCommand())) {
            // Example: the second entry, index 1, yields SUSPEND_ALL, so openDebugPort gets true
            // as its first argument; index 0 gives false.
            SuspendPolicy suspendPolicy = SUSPEND_POLICIES[suspendPolicyList.getSelectedIndex()];
            for (MonitoredVm vm : vms) {
                try {
                    // An IOException from one VM is dropped and the loop continues, so the other
                    // VMs still get a port and nothing is reported.
                    vm.openDebugPort(suspendPolicy == SuspendPolicy.SUSPEND_ALL, onlyLocal);
                } catch (IOException ex) {
                    // ignored
                }
            }
            dialog.setVisible(false);
        }
    }
    
    private void createSettingsContent(JPanel settingsPanel) {
        JLabel suspendPolicyLabel = new JLabel(Resources.getText("Suspend Policy:"));
        suspendPolicyList = new JComboBox<>(SUSPEND_POLICY_STRINGS);
        // Index 0, Suspend None, is the default selection.
        suspendPolicyList.setSelectedIndex(0);
        // Selections in the combo fire with the combo box's default action command, not "Ok" or
        // "Cancel", so they match neither branch of actionPerformed and do nothing.
        suspendPolicyList.addActionListener(this);
        
        settingsPanel.add(suspendPolicyLabel);
        settingsPanel.add(suspendPolicyList);
    }
}
