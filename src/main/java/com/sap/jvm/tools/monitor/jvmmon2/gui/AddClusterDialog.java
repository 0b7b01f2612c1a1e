/*
 * Modal dialog that asks for a host and port, builds a remote monitoring controller for them and
 * appends it to the caller's connection list if it connects. showDialog builds a new instance,
 * stores it in the static field and blocks in setVisible until a button hides it. actionPerformed
 * then reads the two text fields that createConnectContent built. The list passed in belongs to
 * the caller, so a successful Ok shows up there after showDialog returns.
 */
package com.sap.jvm.tools.monitor.jvmmon2.gui;

import com.sap.jvm.inspector.jvmmon.MonitoringController;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * <p>
 * GUI dialog to add a cluster
 * </p>
 */
public class AddClusterDialog extends JDialog implements ActionListener {
    
    /**
     * The instance most recently built by showDialog; the button handler hides the dialog through
     * this field.
     */
    private static AddClusterDialog dialog;
    private JTextField hostnameField;
    private JTextField portField;
    private ArrayList<MonitoringController> connectionList = new ArrayList<MonitoringController>();

    /**
     * Returns only after the modal dialog is hidden or closed. Nothing is returned; the outcome is
     * visible only as a new entry in connectionList.
     */
    public static void showDialog( JFrame frame, String title, ArrayList<MonitoringController> connectionList) {
        dialog = new AddClusterDialog(frame, title, connectionList);
        dialog.setVisible(true);
    }
    
    /**
     * Private constructor only accessible by factory to ensure modality 
     * @param frame
     * @param title
     * @param connectionList 
     */
    private AddClusterDialog(JFrame frame, String title, ArrayList<MonitoringController> connectionList) { 
        super(frame, title, true);
        
        // Replaces the empty list from the field initializer with the caller's list, so additions
        // reach the caller.
        this.connectionList = connectionList;
        
        // Main > Connect
        JPanel connectPanel = new JPanel(new GridBagLayout());
        TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Cluster"));
        titleBorder.setTitleJustification(TitledBorder.LEFT);
        connectPanel.setBorder(titleBorder);
        createConnectContent(connectPanel);
        
        // Main ->  Buttons  
        JButton okButton = new JButton(Resources.getText("Ok"));
        okButton.addActionListener(this);
        okButton.setActionCommand("Ok");
        JButton cancelButton = new JButton(Resources.getText("Cancel"));
        cancelButton.setActionCommand("Cancel");
        cancelButton.addActionListener(this);
        // Pressing Enter in either text field triggers Ok.
        getRootPane().setDefaultButton(okButton);
        
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        mainPanel.add(connectPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.PAGE_END);
        
        Container contentPane  = getContentPane();
        contentPane.add(mainPanel, BorderLayout.CENTER);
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
            
            String host = hostnameField.getText();
            // The port falls back to 1099 when the field does not hold an integer, for example
            // "abc" or an empty field, so Ok never fails on the port text.
            int port = 1099;
            try {
                port = Integer.parseInt(portField.getText());
            } catch(NumberFormatException ex) {
                // nothing to do here
            }
            
            // Connect
            dialog.setVisible(false);
           
            // The connection status is read only after getChanges has been called on the new
            // controller; only a connected controller is kept.
            MonitoringController toAdd = MonitoringController.getForRemote(host, port);
            toAdd.getChanges();
            if (toAdd.isConnected()) {
                connectionList.add(toAdd);
            } else {        
                // The dialog is already hidden at this point, so the warning has no parent. A
                // failed connection adds nothing to the list.
                JOptionPane.showMessageDialog(null, 
                    Resources.getText("No connection can be established. Is the jvmmond tool running on the remote host?"),
                    Resources.getText("Connection error"),
                    JOptionPane.WARNING_MESSAGE);
            }
        }
    }
    
    private void createConnectContent(JPanel connectPanel) {
        GridBagConstraints c = new GridBagConstraints(); 
        c.insets = new Insets(5, 5, 5, 5);        

        JLabel hostnameLabel = new JLabel(Resources.getText("Host:"));
        hostnameField = new JTextField();
        hostnameField.setColumns(20);
        hostnameField.setEnabled(true);
        hostnameField.setEditable(true);
        c.gridy = 0;
        c.gridx = 0;
        connectPanel.add(hostnameLabel, c);
        c.gridy = 0;
        c.gridx = 1;
        connectPanel.add(hostnameField, c);
        
        JLabel portLabel = new JLabel(Resources.getText("Port:"));
        portField = new JTextField();
        // Prefilled with the same 1099 that actionPerformed uses as a fallback.
        portField.setText("1099");
        portField.setColumns(20);
        portField.setEnabled(true);
        portField.setEditable(true);
        c.gridy = 1;
        c.gridx = 0;
        connectPanel.add(portLabel, c);
        c.gridy = 1;
        c.gridx = 1;
        connectPanel.add(portField, c);
    }
}
