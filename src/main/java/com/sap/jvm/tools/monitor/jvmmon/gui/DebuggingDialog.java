/*
 * Modal dialog that starts a debug session on each VM in a caller-supplied list, using the suspend
 * policy picked in a combo box. showDialog builds the dialog, sets onlyLocal, then shows it;
 * because the dialog is modal, that call blocks until Ok or Cancel hides it. On Ok, each VM gets
 * startLocalDebug or startDebug depending on onlyLocal, and VMs that throw InvalidVmException are
 * skipped. The static dialog field holds the latest instance, and actionPerformed hides that
 * instance.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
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
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

public class DebuggingDialog extends JDialog implements ActionListener {

  /**
   * These two arrays are parallel: the combo box index selects the policy. Their order and length
   * must stay in step.
   */
  private static final String[] SUSPEND_POLICY_STRINGS = {Resources.getText("Suspend None"),
                                                          Resources.getText("Suspend All")};
  private static final SuspendPolicy[] SUSPEND_POLICIES = {SuspendPolicy.SUSPEND_NONE,
                                                           SuspendPolicy.SUSPEND_ALL};
  /**
   * Holds the most recently created dialog; actionPerformed hides this shared instance rather than
   * the one whose button was pressed.
   */
  private static DebuggingDialog dialog;
  private ArrayList<VmDescription> vmDescriptions;
  private JComboBox suspendPolicyList;
  /**
   * When true, every VM in the list gets startLocalDebug; when false, every VM gets startDebug.
   */
  private boolean onlyLocal;

  public static void showDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions, boolean onlyLocal) {
    dialog = new DebuggingDialog(frame,title, vmDescriptions);
    // Must be set before setVisible, because the modal setVisible call blocks until the dialog is
    // hidden, and Ok reads this flag while it is open.
    dialog.onlyLocal = onlyLocal;
    dialog.setVisible(true);
  }
  
  private DebuggingDialog(JFrame frame,
                          String title,
                          ArrayList<VmDescription> vmDescriptions) {
    // The final argument makes the dialog modal, which is what makes showDialog block.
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
    // Using this bordered panel as the content pane puts the 10, 10, 5, 10 margin around both the
    // settings panel and the button panel.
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
      // The combo box always has a selection, because index 0 is set at creation.
      SuspendPolicy suspendPolicy = SUSPEND_POLICIES[suspendPolicyList.getSelectedIndex()];
      for (int i = 0; i < vmDescriptions.size(); i++) {
        VmDescription vmDescription = vmDescriptions.get(i);
        // Each VM is tried on its own, so an InvalidVmException skips only that VM and the loop
        // goes on to the next one.
        try {
          if (onlyLocal) {
            vmDescription.getVm().startLocalDebug(suspendPolicy);
          } else {
            vmDescription.getVm().startDebug(suspendPolicy);
          }
        } catch (InvalidVmException ex) {
          continue;
        }
      }
      // The dialog is hidden only after every VM has been tried; with an empty list, Ok just
      // closes it.
      dialog.setVisible(false);
    }
  }
  
  private void createSettingsContent(JPanel settingsPanel) {
    JLabel suspendPolicyLabel = new JLabel(Resources.getText("Suspend Policy:"));
    suspendPolicyList = new JComboBox(SUSPEND_POLICY_STRINGS);
    // Index 0 is Suspend None, which is the default.
    suspendPolicyList.setSelectedIndex(0);
    // Selection changes also reach actionPerformed. Their action command is JComboBox's default,
    // which matches neither branch, so nothing happens until Ok.
    suspendPolicyList.addActionListener(this);
    settingsPanel.add(suspendPolicyLabel);
    settingsPanel.add(suspendPolicyList);
  }

}
