/*
 * Shows a modal dialog that asks for a line of text and, on Ok, asks every VM in the given list to
 * print a stack dump tagged with that text. showDialog stores the new instance in a static field
 * before showing it. Because the dialog is modal, setVisible blocks until actionPerformed hides
 * that stored instance on Ok or Cancel. The text field exists only after the constructor has
 * called createSettingsContent, which happens before the dialog can be shown.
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

public class StackTraceDialog extends JDialog implements ActionListener {

  /** Current dialog instance */
  private static StackTraceDialog dialog;

  /**
   * Read only when Ok is pressed, so it holds the list as it is at that moment.
   */
  private ArrayList<VmDescription> vmDescriptions;
  
  private JTextField infoField;
  
  /**
   * The static field is set before setVisible because the modal call blocks, and actionPerformed
   * hides the dialog through this field.
   */
  public static void showDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions) {
    dialog = new StackTraceDialog(frame, title, vmDescriptions);
    dialog.setVisible(true);
  }

  private StackTraceDialog(JFrame frame, String title, ArrayList<VmDescription> vmDescriptions) {
    // The true flag makes the dialog modal, so showDialog returns only after the dialog is hidden.
    super(frame, title, true);
    
    this.vmDescriptions = vmDescriptions;

    JPanel descriptionPanel = new JPanel(new FlowLayout());
    TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Description"));
    titleBorder.setTitleJustification(TitledBorder.LEFT);
    descriptionPanel.setBorder(titleBorder);
    
    /********** Create content pane **********/
    
    createSettingsContent(descriptionPanel);

    // OK, Cancel buttons
    JButton okButton = new JButton(Resources.getText("Ok"));
    okButton.addActionListener(this);
    okButton.setActionCommand("Ok");

    JButton cancelButton = new JButton(Resources.getText("Cancel"));
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);

    // Pressing Enter anywhere in the dialog fires the Ok button.
    getRootPane().setDefaultButton(okButton);

    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
    
    JPanel contentPane = new JPanel(new BorderLayout());
    contentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    
    setContentPane(contentPane);

    Container c = getContentPane();
    
    c.add(descriptionPanel, BorderLayout.CENTER);
    c.add(buttonPanel, BorderLayout.PAGE_END);

    setLocationRelativeTo(frame);
    
    pack();
    setResizable(false);
  }

  /**
   * Dispatches on the action command strings set in the constructor. Any other command leaves the
   * dialog open.
   */
  public void actionPerformed(ActionEvent e) {
    if ("Cancel".equals(e.getActionCommand())) {
      // cancel
      dialog.setVisible(false);
    } else if ("Ok".equals(e.getActionCommand())) {
      // The text is read once and the same description goes to every VM.
      String info = infoField.getText();
      for (int i = 0; i < vmDescriptions.size(); i++) {
        VmDescription vmDescription = vmDescriptions.get(i);
        // A failure for one VM is swallowed, so the loop still goes on to the remaining VMs.
        try {
          vmDescription.getVm().printStackDump(info);
        } catch (IOException ex) {
          // Ignore the exception
        }
      }
      dialog.setVisible(false);
    }
  }
  
  /**
   * Creates the text field that actionPerformed reads, so the constructor must call this before
   * the dialog is shown.
   */
  private void createSettingsContent (JPanel descriptionPanel) {
    JLabel infoLabel = new JLabel(Resources.getText("Information saved with the stack dump:"));
    infoField = new JTextField();
    infoField.setColumns(20);
    infoField.setEnabled(true);
    infoField.setEditable(true);
    
    descriptionPanel.add(infoLabel);
    descriptionPanel.add(infoField);
  }
}
