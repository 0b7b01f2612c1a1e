package com.sap.jvm.tools.monitor.jvmmon2.gui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal password prompt. The outcome lives in static fields, so callers only ever see the result
 * of the most recent dialog.
 */
public class PasswordDialog extends JDialog implements ActionListener {
    private static PasswordDialog dialog;
    private JPasswordField passwordField;
    /**
     * Set only when OK is pressed. Cancelling or closing the window keeps whatever password an
     * earlier dialog stored.
     */
    private static String password;
    private boolean ok;

    /**
     * Displays a modal dialog to enter a password.
     * 
     * @param frame
     *            the parent frame
     * @param title
     *            the title to be displayed for the window
     * @return true, if the user pressed OK, false otherwise
     */
    public static boolean showDialog(JFrame frame, String title) {
        dialog = new PasswordDialog(frame, title);
        // The dialog is modal, so setVisible(true) blocks until actionPerformed hides it. ok is
        // reset first so that closing the window without a button press reports false.
        dialog.ok = false;
        dialog.setVisible(true);
        return dialog.ok;
    }

    /**
     * Returns the password that was typed in.
     * 
     * @return the password
     */
    public static String getPassword() {
        return password;
    }

    private PasswordDialog(JFrame frame, String title) {
        // Creates a modal dialog
        super(frame, title, true);

        //Create and initialize the panel holding the password field.
        JPanel parameterPanel = new JPanel(new FlowLayout());
        parameterPanel.setBorder(null);

        createParameterContent(parameterPanel);

        //Create and initialize the buttons.
        JButton okButton = new JButton(Resources.getText("Ok"));

        //Set the ActionListener for the ok button.
        okButton.addActionListener(this);
        // These action command strings must match the ones compared in actionPerformed; a mismatch
        // makes the button only hide the dialog.
        okButton.setActionCommand("Ok");

        JButton cancelButton = new JButton(Resources.getText("Cancel"));
        //Set the ActionListener for the cancel button.
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);

        //Make the ok button the default button.
        getRootPane().setDefaultButton(okButton);

        //Put the two buttons on the same panel and give them a 
        //FlowLayout layout.
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        //Set up the content pane and position the window
        //relative to its parent.
        JPanel myContentPane = new JPanel(new BorderLayout());
        myContentPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        setContentPane(myContentPane);
        Container contentPane = getContentPane();
        contentPane.add(parameterPanel, BorderLayout.CENTER);
        contentPane.add(buttonPanel, BorderLayout.PAGE_END);
        setLocationRelativeTo(frame);
        pack();
        setResizable(false);
    }

    public void actionPerformed(ActionEvent e) {
        if ("Cancel".equals(e.getActionCommand())) {
            dialog.ok = false;
        } else if ("Ok".equals(e.getActionCommand())) {
            // Only the OK branch copies the field text into the shared static password.
            password = this.passwordField.getText();
            dialog.ok = true;
        }
        // Hiding the modal dialog unblocks setVisible(true) in showDialog, which then returns ok.
        dialog.setVisible(false);
    }

    /**
     * Creates the password label and the password field.
     * 
     * @param descriptionPanel
     */
    private void createParameterContent(JPanel descriptionPanel) {
        JLabel infoLabel = new JLabel(Resources.getText("Password:"));
        this.passwordField = new JPasswordField();
        this.passwordField.setColumns(30);
        this.passwordField.setEnabled(true);
        this.passwordField.setEditable(true);

        descriptionPanel.add(infoLabel);

        descriptionPanel.add(this.passwordField);
    }

}
