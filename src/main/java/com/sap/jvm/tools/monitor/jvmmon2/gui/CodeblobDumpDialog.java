/*
 * Modal dialog that collects a method name and a detail flag for a codeblob dump, and reports
 * whether Ok was pressed. showDialog creates a fresh instance, clears ok, blocks in setVisible
 * until the dialog is hidden, then returns ok. Ok copies the text field and checkbox into static
 * fields. getMethodName and getDetailFlag read those fields afterwards, and they also prefill the
 * next dialog, so entries persist between invocations while Cancel keeps the previous values.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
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

/**
 * <p>
 * GUI dialog to select method-id or str-name to dump the codeblob
 * </p>
 */
public class CodeblobDumpDialog extends JDialog implements ActionListener {

    private static CodeblobDumpDialog dialog;

    private JTextField methodNameField;
    private JCheckBox detailCheckBox;
    /**
     * Set only by the button handler, so it stays false when the window is closed without a
     * button.
     */
    private boolean ok;
    /**
     * Static so the last accepted entries survive between dialog instances; they start as empty
     * text and unchecked.
     */
    private static String lastMethodName = "";
    private static boolean lastDetailFlag = false;

    /**
     * Factory to show method filter selection dialog
     * @return true if ok was clicked, false otherwise
     */
    public static boolean showDialog(JFrame frame, String title) {
        dialog = new CodeblobDumpDialog(frame, title);
        // Explicitly false, so closing the window without pressing a button makes showDialog
        // return false.
        dialog.ok = false;
        dialog.setVisible(true);
        // Reached only after the modal dialog is hidden, so ok holds the outcome of the button
        // press.
        return dialog.ok;
    }

    /**
     * Returns the text from the last Ok, or an empty string if Ok was never pressed; the text is
     * not trimmed or checked.
     */
    public static String getMethodName() {
        return lastMethodName;
    }

    public static boolean getDetailFlag() {
        return lastDetailFlag;
    }

    /**
     * Private constructor only accessible by factory to ensure modality
     * @param frame
     * @param title
     */
    private CodeblobDumpDialog(final JFrame frame, String title) {
        super(frame, title, true);

        // Main > content
        JPanel parameterPanel = new JPanel(new GridBagLayout());
        final TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Codeblob selection"));
        titleBorder.setTitleJustification(TitledBorder.LEFT);
        parameterPanel.setBorder(titleBorder);
        createParameterContent(parameterPanel);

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
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        setContentPane(content);

        // overall content
        final Container contentPane = getContentPane();
        contentPane.add(parameterPanel, BorderLayout.CENTER);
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
            dialog.ok = false;
        } else if ("Ok".equals(e.getActionCommand())) {
            // Only Ok updates the remembered values; Cancel keeps the values from the previous Ok.
            lastMethodName = methodNameField.getText();
            lastDetailFlag = detailCheckBox.isSelected();
            dialog.ok = true;
        }
        // Hiding the dialog releases the blocked setVisible call in showDialog for both buttons.
        dialog.setVisible(false);
    }

    private void createParameterContent(JPanel descriptionPanel) {
        JLabel infoLabel = new JLabel(Resources.getText("Method name:"));
        final GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(5, 5, 5, 5);
        c.anchor = GridBagConstraints.WEST;

        methodNameField = new JTextField();
        methodNameField.setColumns(20);
        // Prefilled from the last accepted entry, so a repeated dump needs no retyping.
        methodNameField.setText(lastMethodName);
        methodNameField.setEnabled(true);
        methodNameField.setEditable(true);

        detailCheckBox = new JCheckBox();
        detailCheckBox.setText(Resources.getText("Detailed info"));
        detailCheckBox.setEnabled(true);
        detailCheckBox.setSelected(lastDetailFlag);

        c.gridy = 0;
        c.gridx = 0;
        descriptionPanel.add(infoLabel, c);
        c.gridy = 0;
        c.gridx = 1;
        descriptionPanel.add(methodNameField, c);

        c.gridy = 1;
        // Placing it in column 1 with nothing in column 0 lines the checkbox up under the text
        // field.
        c.gridx = 1;
        descriptionPanel.add(detailCheckBox, c);
    }
}
