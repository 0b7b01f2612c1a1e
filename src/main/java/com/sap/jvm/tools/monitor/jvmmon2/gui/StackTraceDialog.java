/*
 * Shows a modal dialog that asks for a text note and then requests a stack dump with that note
 * from each VM in the given list. showDialog creates a new instance, stores it in a static field
 * and shows it; because the dialog is modal, setVisible blocks until the dialog is hidden. On Ok
 * the note is read from the text field and dumpStackTrace is called on each VM in list order;
 * Cancel only hides the dialog.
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

public class StackTraceDialog extends JDialog implements ActionListener
{
  /**
   * Holds the most recently created dialog, which actionPerformed hides.
   */
  private static StackTraceDialog dialog;

  private List<MonitoredVm> vmDescriptions;
  private JTextField infoField;

  public static void showDialog(JFrame frame, String title, List<MonitoredVm> vmDescriptions)
  {
    dialog = new StackTraceDialog(frame, title, vmDescriptions);
    dialog.setVisible(true);
  }

  private StackTraceDialog(JFrame frame, String title, List<MonitoredVm> vmDescriptions)
  {
    // Modal
    super(frame, title, true);

    this.vmDescriptions = vmDescriptions;

    // Create content
    JPanel descriptionPanel = new JPanel(new FlowLayout());
    TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Description"));
    titleBorder.setTitleJustification(TitledBorder.LEFT);
    descriptionPanel.setBorder(titleBorder);
    // This assigns infoField, which actionPerformed reads when Ok is pressed.
    createSettingsContent(descriptionPanel);

    JButton okButton = new JButton(Resources.getText("Ok"));
    okButton.addActionListener(this);
    okButton.setActionCommand("Ok");
    JButton cancelButton = new JButton(Resources.getText("Cancel"));
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);

    // Pressing Enter in the dialog triggers Ok.
    this.getRootPane().setDefaultButton(okButton);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout());
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

    JPanel content = new JPanel(new BorderLayout());
    content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    this.setContentPane(content);

    // Add content
    Container contentPane = this.getContentPane();
    contentPane.add(descriptionPanel, BorderLayout.CENTER);
    contentPane.add(buttonPanel, BorderLayout.PAGE_END);

    // Position and size the dialog
    this.setLocationRelativeTo(frame);
    // pack sizes the dialog to the preferred sizes of its content.
    this.pack();
    this.setResizable(false);
  }

  public void actionPerformed(ActionEvent e)
  {
    if ("Cancel".equals(e.getActionCommand()))
      dialog.setVisible(false);
    else if ("Ok".equals(e.getActionCommand()))
    {
      String info = infoField.getText();

      for (int i = 0; i < vmDescriptions.size(); i++)
      {
        MonitoredVm vmDescription = vmDescriptions.get(i);
        try
        {
          // An IOException from one VM is ignored, so the dumps for the remaining VMs are still
          // requested.
          vmDescription.dumpStackTrace(true, true, info);
        }
        catch (IOException ex)
        {
          // exception will be ignored
        }
      }
      dialog.setVisible(false);
    }
  }

  private void createSettingsContent(JPanel descriptionPanel)
  {
    JLabel infoLabel = new JLabel(Resources.getText("Information saved with the stack dump:"));
    infoField = new JTextField();
    // FlowLayout uses preferred sizes, so the column count sets the field's visible width.
    infoField.setColumns(20);
    infoField.setEnabled(true);
    infoField.setEditable(true);

    descriptionPanel.add(infoLabel);
    descriptionPanel.add(infoField);
  }
}
