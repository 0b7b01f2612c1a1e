package com.sap.jvm.tools.monitor.jvmmon.gui;

import com.sap.jvm.monitor.remoteCluster.SecureSocketFactoryProvider;
import com.sap.jvm.tools.monitor.jvmmon.HostConnection;
import com.sap.jvm.tools.monitor.jvmmon.Resources;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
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
 * Implements a host selection dialog
 */
public class AddClusterDialog extends JDialog implements ActionListener 
{
	/**
	 * Holds the most recently created dialog; actionPerformed hides this shared instance rather
	 * than its own.
	 */
	private static AddClusterDialog dialog;
	private JTextField hostnameField;
	private JTextField portField;
	/**
	 * The constructor replaces this list with the caller's list, so hosts added on Ok are visible
	 * to whoever called showDialog.
	 */
	private ArrayList<HostConnection> connectionList = new ArrayList<HostConnection>();
	  
	/**
	 * Shows the dialog and get input from the user
	 * 
	 * @param frame parent frame
	 * @param title dialog title
	 * @param connectionList contains a list of hosts which can be connected to.
	 *                       It will be update using the user input.
	 */
	public static void showDialog(JFrame frame, String title, ArrayList<HostConnection> connectionList)
	{
    dialog = new AddClusterDialog(frame, title, connectionList);
    dialog.setVisible(true);
	}

  /**
   * Create a new dialog object
   * 
   * @param frame parent frame
   * @param title dialog title
   * @param connectionList contains a list of hosts which can be connected to.
   *                       It will be update using the user input.
   */
  private AddClusterDialog(JFrame frame, String title, ArrayList<HostConnection> connectionList)
  {
    // The final argument makes the dialog modal, which is what makes showDialog block.
    super(frame,title,true);

    this.connectionList = connectionList;

    /*
     * Setup connection panel
     */
   	JPanel connectPanel = new JPanel(new GridBagLayout());
   	TitledBorder titleBorder = BorderFactory.createTitledBorder(Resources.getText("Cluster"));
    titleBorder.setTitleJustification(TitledBorder.LEFT);
    connectPanel.setBorder(titleBorder);    
    createConnectContent(connectPanel);

    /*
     * Setup buttons
     */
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

    /*
     * Setup main panel
     */
    JPanel mainPanel = new JPanel(new BorderLayout());
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
    mainPanel.add(connectPanel, BorderLayout.CENTER);
    mainPanel.add(buttonPanel, BorderLayout.PAGE_END); 

    /* 
     * Create and set up the content pane.
     */
    Container contentPane = getContentPane();
    contentPane.add(mainPanel, BorderLayout.CENTER);

    /*
     * Pack dialog
     */
    setLocationRelativeTo(frame);
    pack();
    setResizable(false);
  }

  /**
   * Cancel only hides the dialog. Ok connects to the entered host and, on success, appends the
   * connection to the shared list.
   */
  public void actionPerformed(ActionEvent e) {
    if ("Cancel".equals(e.getActionCommand())) {
      dialog.setVisible(false);
    } else if ("Ok".equals(e.getActionCommand())){
      String host = hostnameField.getText();
      // This fallback matches the port field's initial text, so a blank or non-numeric port still
      // means 1099.
      int port = 1099;
      try {
        port = Integer.parseInt(portField.getText());
      }catch (NumberFormatException ex) {
      }
      // The dialog is hidden before connecting, so every outcome below, including a failure,
      // closes it.
      dialog.setVisible(false);
      try {
        connectionList.add(new HostConnection(host, port));
      }catch (NotBoundException nbe) {
        // A NotBoundException means the registry answered but nothing is bound there, so no
        // password is asked for.
        JOptionPane.showMessageDialog(null, Resources.getText("No connection can be established. Is the jvmmond tool running on the remote host?"),
            Resources.getText("Connection error"), JOptionPane.WARNING_MESSAGE);
      }catch (RemoteException re) {
        // A RemoteException is treated as an authentication failure, and the user is asked for a
        // password.
        boolean showMsgBox = true;
        String token = null;
        if (PasswordDialog.showDialog(null, Resources.getText("Password required"))) {
          token = PasswordDialog.getPassword();
        } else {
          // If the password prompt is cancelled, the attempt ends silently with no error message.
          showMsgBox = false;
        }
        if (token != null) {
          try {
            try {
              // The token is first registered as typed. If that connection fails, it is converted
              // from hex form and registered again.
              SecureSocketFactoryProvider.registerToken(token, port, host);
              connectionList.add(new HostConnection(host, port));
              showMsgBox = false;
            }catch (RemoteException re2) {
              // retry with the token converted from its hex string form
              token = SecureSocketFactoryProvider.getTokenFromHexString(token);
              SecureSocketFactoryProvider.registerToken(token, port, host);
              connectionList.add(new HostConnection(host, port));
              showMsgBox = false;
            }
          }catch (NotBoundException nbe) {
          }catch (RemoteException re3) {
          }catch (IllegalArgumentException iae) {
            // token is not a valid hex string
          }
        }

        // This is still true if no token was given or if both attempts failed; any exception from
        // the retry lands here.
        if (showMsgBox) {
          JOptionPane.showMessageDialog(null, Resources.getText("No connection can be established. Wrong password entered."),
              Resources.getText("Connection error"), JOptionPane.WARNING_MESSAGE);
        }
      }
    }

  }

  /**
   * Creates panel containing the connection related data for the dialog
   * 
   * @param connectPanel panel to put data in
   */
  private void createConnectContent(JPanel connectPanel)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.insets = new Insets(5,5,5,5);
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
    // Same default as the fallback in actionPerformed.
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
