/*
 * Asks for a full or partial method name and a detailed-info switch, and keeps the confirmed
 * values in static fields so callers can read them after the modal dialog closes. showDialog
 * creates a fresh dialog, blocks in setVisible until Ok or Cancel hides it, and returns whether Ok
 * was pressed. Only after an Ok do getMethodName and getDetailFlag reflect the new input. The same
 * static values prefill the fields the next time the dialog opens.
 */
package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.tools.monitor.jvmmon.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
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

  private static CodeblobDumpDialog dialog;
  private JTextField methodNameField;
  private JCheckBox detailCheckBox;
  private boolean ok;
  /**
   * Last values confirmed with Ok; they outlive each dialog instance and stay unchanged on Cancel,
   * so after a cancelled dialog the getters still return the previous input.
   */
  private static String lastMethodName = "";
  private static boolean lastDetailFlag = false;

  public static boolean showDialog(JFrame frame, String title) {
    dialog = new CodeblobDumpDialog(frame, title);
    // Reset before showing so that closing the window without pressing a button reports false.
    dialog.ok = false;
    dialog.setVisible(true);
    // Read after setVisible returns, which for a modal dialog happens only once the dialog has
    // been hidden.
    return dialog.ok;
  }

  public static String getMethodName() {
    return lastMethodName;
  }

  public static boolean getDetailFlag() {
    return lastDetailFlag;
  }

  private CodeblobDumpDialog(JFrame frame, String title) {
    super(frame,title,true);

    JPanel parameterPanel = new JPanel(new FlowLayout());
    TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Codeblob selection"));
    titleBorder.setTitleJustification(TitledBorder.LEFT);
    parameterPanel.setBorder(titleBorder);    
    createParameterContent(parameterPanel);

    JButton okButton = new JButton(Resources.getText("Ok"));
    okButton.addActionListener(this);
    okButton.setActionCommand("Ok");
    JButton cancelButton = new JButton(Resources.getText("Cancel"));
    cancelButton.setActionCommand("Cancel");
    cancelButton.addActionListener(this);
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
    contentPane.add(buttonPanel , BorderLayout.PAGE_END); 
    
    setLocationRelativeTo(frame);
    pack();
    setResizable(false);
    
  }
  
  public void actionPerformed(ActionEvent e) {
    if ("Cancel".equals(e.getActionCommand())) {
      dialog.ok = false;
    } else if ("Ok".equals(e.getActionCommand())) {
      lastMethodName = methodNameField.getText();
      lastDetailFlag = detailCheckBox.isSelected();
      dialog.ok = true;
    }
    // Both buttons hide the dialog, which unblocks the setVisible call in showDialog.
    dialog.setVisible(false);
  }
  
  private void createParameterContent(JPanel descriptionPanel) {
    JLabel infoLabel = new JLabel(Resources.getText("(Part of) method name:"));
    methodNameField = new JTextField();
    methodNameField.setColumns(20);
    // Prefilled from the last confirmed input, and empty the first time the dialog is used.
    methodNameField.setText(lastMethodName);
    methodNameField.setEnabled(true);
    methodNameField.setEditable(true);
    detailCheckBox = new JCheckBox();
    detailCheckBox.setText(Resources.getText("Detailed info"));
    detailCheckBox.setEnabled(true);
    detailCheckBox.setSelected(lastDetailFlag);
    descriptionPanel.add(infoLabel);
    descriptionPanel.add(methodNameField);
    descriptionPanel.add(detailCheckBox);    
  }

}
