/*
 * Lets the user type a string of command line flags and, on Ok, passes it through
 * ClusterNatives.changeCommandLineFlags to each VM in the list given to showDialog. showDialog
 * stores the new modal dialog in a static field before showing it, and actionPerformed hides the
 * dialog through that field. The call to setVisible therefore blocks until a button closes the
 * dialog. Each VM is addressed either by its instance number or, when it has none, by its process
 * id.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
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

public class CommandLineFlagsDialog extends JDialog implements ActionListener {

  /**
   * Set by showDialog before the modal dialog opens; actionPerformed hides the dialog through this
   * field rather than through this.
   */
  private static CommandLineFlagsDialog dialog;
  /**
   * VMs the flags are applied to, in list order; the caller's list itself is kept, so its current
   * contents are used when Ok is pressed.
   */
  private ArrayList<VmDescription> vmDescriptions;
  private JTextField flagsField;

  public static void showDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions) {
    dialog = new CommandLineFlagsDialog(frame,title, vmDescriptions);
    dialog.setVisible(true);
  }
  
  private CommandLineFlagsDialog(JFrame frame, 
      String title, 
      ArrayList<VmDescription> vmDescriptions) {
    
    super(frame,title,true);

    this.vmDescriptions = vmDescriptions;

    JPanel settingsPanel = new JPanel(new FlowLayout());
    TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Settings"));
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
    contentPane.add(buttonPanel , BorderLayout.PAGE_END); 
    
    setLocationRelativeTo(frame);
    pack();
    setResizable(false);
    
  }
  
  public void actionPerformed(ActionEvent e) {
    if ("Cancel".equals(e.getActionCommand())) {
      dialog.setVisible(false);
    } else if ("Ok".equals(e.getActionCommand())) {
      // The text is passed on exactly as entered, including when the field is empty.
      String flags = flagsField.getText();
      for (int i = 0; i < vmDescriptions.size(); i++) {
        VmDescription vmDescription = vmDescriptions.get(i);
        // can't execute on remote host
        if (vmDescription.getConnection().isRemoteConnection()) {
           return;
        }
        // Default addressing uses the instance cluster type with the VM's instance number and its
        // index within that instance.
        int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
        int id = vmDescription.getInstanceNumber();
        int vmIndex = vmDescription.getVm().getVmIndex();
        // VM without instance: address it by its process id
        if (vmDescription.getInstanceNumber() == -1) {
          clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
          id = vmDescription.getPid();
          vmIndex = 0;
        }
        ClusterNatives.changeCommandLineFlags(clusterTypeId, id, vmIndex, flags);
      }
      dialog.setVisible(false);
    }
  }
  
  /**
   * Builds the single flags field that actionPerformed reads; it starts empty each time a dialog
   * is created.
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
