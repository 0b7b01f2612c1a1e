/*
 * Collects cloud debugging connection settings in a modal Swing dialog, checks them, and keeps
 * them in the properties object shared through the debugger context. The constructor builds the
 * input widgets, fills them from stored properties, and syncs the proxy fields with the proxy
 * checkbox. Calling show lays out and opens the dialog, which blocks until the Ok, Cancel or
 * Escape action hides it. It then returns whether Ok passed every check. After that, callers read
 * the values through the getters. Ok, Cancel and Escape all write the current field values, except
 * the password, back to the shared properties.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import com.sap.jvm.debugging.ui.swing.Main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public final class CloudConnectionDialog implements ActionListener {

  /**
   * Links the Escape keystroke in the root pane's input map to the hiding action registered under
   * the same key in its action map.
   */
  private final static String HIDE_ON_ESCAPE = "hide-on-escape";

  /**
   * Property keys under which the field values are stored between sessions. The same eight keys
   * are read in loadProperties, written in updateProperties and removed in clearProperties.
   */
  private final static String CLOUD_ACCOUNT_KEY = "cloud_account";
  private final static String CLOUD_APPLICATION_KEY = "cloud_application";
  private final static String CLOUD_COMPONENT_KEY = "cloud_component";
  private final static String CLOUD_LANDSCAPE_KEY = "cloud_landscape";
  private final static String CLOUD_USER_KEY = "cloud_user";
  private final static String PROXY_KEY = "proxy";
  private final static String PROXY_HOST_KEY = "proxy_host";
  private final static String PROXY_PORT_KEY = "proxy_port";

  /**
   * Falls back to "_REL" when the system property is unset, so by default only the first seven
   * landscapes are offered.
   */
  private final static String SAPJVM_CODELINE = System.getProperty("com.sap.vm.codeline", "_REL");

  /**
   * Built once in the static block and used as the initial items of the landscape combo box. Its
   * first entry is the one preselected.
   */
  private final static String[] CLOUD_LANDSCAPES;

  static {
    // The seven entries below are always present. The four extra entries are appended only when
    // the code line value does not end in "_REL".
    final List<String> landscapes = new ArrayList<String>();

    landscapes.add("https://debugging.ap1.hana.ondemand.com");
    landscapes.add("https://debugging.cn1.hana.ondemand.com");
    landscapes.add("https://debugging.hana.ondemand.com");
    landscapes.add("https://debugging.hanatrial.ondemand.com");
    landscapes.add("https://debugging.jp1.hana.ondemand.com");
    landscapes.add("https://debugging.us1.hana.ondemand.com");
    landscapes.add("https://debugging.us2.hana.ondemand.com");

    if (!SAPJVM_CODELINE.endsWith("_REL")) {
      landscapes.add("https://debugging.int.sap.hana.ondemand.com");
      landscapes.add("https://debugging.neo.ondemand.com");
      landscapes.add("https://debugging.staging.hanavlab.ondemand.com");
      landscapes.add("https://debugging.hanavlab.ondemand.com");
    }

    // Freezes the list into the array the combo box and loadProperties compare against.
    CLOUD_LANDSCAPES = landscapes.toArray(new String[landscapes.size()]);
  }

  private final JButton okButton;
  private final JButton cancelButton;
  private final JTextField applicationField = new JTextField(30);
  private final JTextField accountField = new JTextField(30);
  /**
   * Starts as "web"; loadProperties keeps that default unless a stored component name exists.
   */
  private final JTextField componentField = new JTextField("web", 30);
  private final JComboBox landscapeField = new JComboBox(CLOUD_LANDSCAPES);
  private final JTextField userField = new JTextField(30);
  private final JPasswordField passwordField = new JPasswordField(30);
  /**
   * Both proxy fields start from the standard http.proxyHost and http.proxyPort system properties,
   * or empty when they are unset.
   */
  private final JTextField proxyHostField = new JTextField(System.getProperty("http.proxyHost", ""), 30);
  private final JTextField proxyPortField = new JTextField(System.getProperty("http.proxyPort", ""), 30);
  private final JCheckBox proxyButton;
  private final JDialog dialog;
  /**
   * Supplies the shared Properties object that this dialog reads on construction and writes on
   * close.
   */
  private final Main.SwingDebugger context;
  /**
   * Becomes true only when Ok passes every validation step; show returns it.
   */
  private boolean finished = false;

  public CloudConnectionDialog(
          JFrame frame,
          Main.SwingDebugger context) {
    // Must be set before loadProperties runs, since that method reads the properties through the
    // context.
    this.context = context;
    this.okButton = new JButton("Ok");
    this.okButton.addActionListener(this);

    this.cancelButton = new JButton("Cancel");
    this.cancelButton.addActionListener(this);

    // Start unchecked; re-check only if a system HTTP proxy is configured.
    this.proxyButton = new JCheckBox("Use Proxy", true);
    // The listener is registered before the doClick calls so that each toggle also enables or
    // disables the two proxy fields through actionPerformed.
    this.proxyButton.addActionListener(this);
    // doClick toggles the selection and fires the listener. Here it unchecks the box and disables
    // both proxy fields.
    this.proxyButton.doClick();
    if (this.proxyHostField.getText().length() > 0 && this.proxyPortField.getText().length() > 0) {
      // Second toggle re-checks the box and re-enables the fields, e.g. when http.proxyHost and
      // http.proxyPort are both set.
      this.proxyButton.doClick();
    }

    // Lets the user type a landscape URL not in the built-in list; getSelectedItem then returns
    // the typed text.
    this.landscapeField.setEditable(true);

    // Modal, so setVisible(true) in show blocks the caller until the dialog is hidden.
    this.dialog = new JDialog(frame, "Debugging Cloud Connection Setup", true);

    // Runs last, after the proxy checkbox and its listener exist, because it fires a synthetic
    // proxy event. Stored values override the defaults set above.
    loadProperties();
  }

  /**
   * Builds the whole layout on each call, then blocks on the modal dialog until actionPerformed
   * hides it. It returns true for a validated Ok and false for Cancel or Escape.
   */
  public boolean show() {
    JPanel main = new JPanel(new BorderLayout(5, 5));

    JLabel label = new JLabel("Please enter the cloud debugging connection details:");
    label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    main.add(label, BorderLayout.PAGE_START);

    // Labels and fields sit in two eight-row grids. Each label row must match the field in the
    // same row of the second grid.
    JPanel labels = new JPanel(new GridLayout(8, 1));
    JLabel applicationLabel = new JLabel("Application Name:");
    applicationLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(applicationLabel);
    JLabel accountLabel = new JLabel("Account Name:");
    accountLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(accountLabel);
    JLabel componentLabel = new JLabel("Component Name:");
    componentLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(componentLabel);
    JLabel landscapeLabel = new JLabel("Cloud Landscape URL:");
    landscapeLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(landscapeLabel);
    JLabel userLabel = new JLabel("User Name:");
    userLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(userLabel);
    JLabel passwordLabel = new JLabel("Password:");
    passwordLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(passwordLabel);
    JLabel proxyHostLabel = new JLabel("Proxy Host:");
    proxyHostLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(proxyHostLabel);
    JLabel proxyPortLabel = new JLabel("Proxy Port:");
    proxyPortLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    labels.add(proxyPortLabel);

    JPanel fields = new JPanel(new GridLayout(8, 1));
    fields.add(applicationField);
    fields.add(accountField);
    fields.add(componentField);
    fields.add(landscapeField);
    fields.add(userField);
    fields.add(passwordField);
    fields.add(proxyHostField);
    fields.add(proxyPortField);

    main.add(labels, BorderLayout.CENTER);
    main.add(fields, BorderLayout.LINE_END);
    main.add(proxyButton, BorderLayout.PAGE_END);

    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    buttons.add(okButton);
    buttons.add(cancelButton);

    JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
    icon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    JPanel horizontalPane = new JPanel(new BorderLayout(5, 5));
    horizontalPane.add(icon, BorderLayout.LINE_START);
    horizontalPane.add(main, BorderLayout.CENTER);
    // Empty label used only to fill the right edge of the layout.
    horizontalPane.add(new JLabel(""), BorderLayout.LINE_END);

    this.dialog.getContentPane().setLayout(new BorderLayout(5, 5));
    this.dialog.getContentPane().add(horizontalPane, BorderLayout.PAGE_START);
    this.dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);
    // Gives a fixed tab order that wraps around at both ends and skips disabled components. For
    // example, the unchecked proxy box disables the proxy host and port fields.
    this.dialog.getContentPane().setFocusTraversalPolicy(new FocusTraversalPolicy() {

      private final List<Component> inputFields;

      {
        // Order here defines tab order. getFirstComponent returns the application field, and
        // getLastComponent returns the cancel button.
        this.inputFields = Arrays.asList(new Component[] {
                CloudConnectionDialog.this.applicationField,
                CloudConnectionDialog.this.accountField,
                CloudConnectionDialog.this.componentField,
                CloudConnectionDialog.this.landscapeField,
                CloudConnectionDialog.this.userField,
                CloudConnectionDialog.this.passwordField,
                CloudConnectionDialog.this.proxyHostField,
                CloudConnectionDialog.this.proxyPortField,
                CloudConnectionDialog.this.proxyButton,
                CloudConnectionDialog.this.okButton,
                CloudConnectionDialog.this.cancelButton});
      }

      @Override
      public Component getLastComponent(Container container) {
        return this.inputFields.get(this.inputFields.size() - 1);
      }

      @Override
      public Component getFirstComponent(Container container) {
        return this.inputFields.get(0);
      }

      @Override
      public Component getDefaultComponent(Container container) {
        return getFirstComponent(container);
      }

      @Override
      public Component getComponentBefore(Container container, Component component) {
        Component previous = component;
        do {
          // Adding the size before the modulo keeps the index non-negative. From the application
          // field, (0 - 1 + 11) % 11 = 10 selects the cancel button. For a component not in the
          // list, indexOf gives -1, which yields index 9, the Ok button.
          int index = (this.inputFields.indexOf(previous) - 1 + this.inputFields.size())
                  % this.inputFields.size();
          previous = this.inputFields.get(index);
        } while (!previous.isEnabled());
        return previous;
      }

      @Override
      public Component getComponentAfter(Container container, Component component) {
        Component next = component;
        do {
          // Wraps forward: from the cancel button (10 + 1) % 11 = 0 returns to the application
          // field. A component not in the list gives -1 + 1 = 0, the first field.
          int index = (this.inputFields.indexOf(next) + 1) % this.inputFields.size();
          next = this.inputFields.get(index);
        } while (!next.isEnabled());
        return next;
      }
    });
    // Makes the content pane supply its own traversal policy instead of inheriting the dialog's.
    this.dialog.getContentPane().setFocusTraversalPolicyProvider(true);
    // Enter in any field triggers Ok and its validation.
    this.dialog.getRootPane().setDefaultButton(this.okButton);
    this.dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
    // Forwards Escape to actionPerformed. The event source is the root pane, so it takes the
    // cancel path: the dialog hides with finished left false.
    this.dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        CloudConnectionDialog.this.actionPerformed(e);
      }
    });

    this.dialog.pack();
    this.dialog.setLocationRelativeTo(this.dialog.getOwner());
    this.dialog.setVisible(true);
    // Reached only after actionPerformed hides the dialog and setVisible returns.
    this.dialog.dispose();

    return this.finished;
  }

  public String getApplicationName() {
    return this.applicationField.getText();
  }

  public String getAccountName() {
    return this.accountField.getText();
  }

  public String getComponentName() {
    return this.componentField.getText();
  }

  public String getLandscapeUrl() {
    // With the editable combo this can be a typed URL rather than one of the listed landscapes.
    return this.landscapeField.getSelectedItem().toString();
  }

  public String getUserName() {
    return this.userField.getText();
  }

  public String getPassword() {
    return this.passwordField.getText();
  }

  /**
   * Parses the port without catching errors. After show returns true with the box checked, Ok has
   * already checked the port as an integer from 1 to 65535.
   */
  public Proxy getProxy() {
    if (this.proxyButton.isSelected()) {
      return new Proxy(
              Proxy.Type.HTTP,
              new InetSocketAddress(
                      this.proxyHostField.getText(),
                      Integer.parseInt(this.proxyPortField.getText())));
    } else {
      return Proxy.NO_PROXY;
    }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == this.proxyButton) {
      this.proxyHostField.setEnabled(this.proxyButton.isSelected());
      this.proxyPortField.setEnabled(this.proxyButton.isSelected());
      // Returns early so that toggling the proxy never hides the dialog or writes properties.
      return;

    } else if (e.getSource() == this.okButton) {

      // The checks use trim only to test for blank input. The getters return the text untrimmed.
      // Checks run in field order and stop at the first blank one.
      if (this.applicationField.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(
                this.dialog,
                "Please enter an application name.",
                "Cloud Application Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (this.accountField.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(
                this.dialog,
                "Please enter an account name.",
                "Cloud Account Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (this.componentField.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(
                this.dialog,
                "Please enter a component name.",
                "Cloud Component Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (this.landscapeField.getSelectedItem().toString().trim().length() == 0) {

        JOptionPane.showMessageDialog(
                this.dialog,
                "Please enter a cloud landscape URL.",
                "Cloud Landscape URL Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (this.userField.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(this.dialog,
                "Please enter a user name.",
                "Cloud User Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (this.passwordField.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(this.dialog,
                "Please enter a password.",
                "Cloud Password Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      // Proxy host and port are required only when the proxy box is checked; otherwise their
      // content is ignored.
      if (this.proxyButton.isSelected()
              && this.proxyHostField.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(this.dialog,
                "Please enter a proxy host.",
                "Proxy Host Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (this.proxyButton.isSelected()
              && this.proxyPortField.getText().trim().length() == 0) {
        JOptionPane.showMessageDialog(this.dialog,
                "Please enter a proxy port.",
                "Proxy Port Missing",
                JOptionPane.ERROR_MESSAGE);
        return;
      }

      if (this.proxyButton.isSelected()) {
        try {
          // The text is parsed untrimmed, so " 8080" passes the blank check but throws here and
          // gets the invalid-port message. Both "0" and "70000" fail the range test.
          int port = Integer.parseInt(this.proxyPortField.getText());
          if (port <= 0 || port > 0xFFFF) {
            JOptionPane.showMessageDialog(this.dialog,
                    "Please enter a valid proxy port.",
                    "Proxy Port Invalid",
                    JOptionPane.ERROR_MESSAGE);
            return;
          }
        } catch (NumberFormatException exc) {
          JOptionPane.showMessageDialog(this.dialog,
                  "Please enter a valid proxy port.",
                  "Proxy Port Invalid",
                  JOptionPane.ERROR_MESSAGE);
          return;
        }
      }

      this.finished = true;

    } else {
      // Reached for Cancel and for Escape, whose key-binding event comes from the root pane.
      // finished stays false.
      assert e.getSource() == this.cancelButton || e.getSource() == this.dialog.getRootPane();
    }

    // Ends the blocking setVisible call in show, which then disposes the dialog and returns
    // finished.
    this.dialog.setVisible(false);

    // Runs for Ok and for Cancel or Escape alike, so even cancelled edits are written to the
    // shared properties.
    updateProperties();
  }

  /**
   * Each setText passes the current text as the default. A missing key therefore keeps the
   * constructor value, such as "web" or the system proxy host.
   */
  private void loadProperties() {
    Properties properties = this.context.getProperties();

    this.accountField.setText(properties.getProperty(CLOUD_ACCOUNT_KEY, this.accountField.getText()));
    this.applicationField.setText(properties.getProperty(CLOUD_APPLICATION_KEY, this.applicationField.getText()));
    this.componentField.setText(properties.getProperty(CLOUD_COMPONENT_KEY, this.componentField.getText()));

    String landscape = properties.getProperty(CLOUD_LANDSCAPE_KEY);
    if (landscape != null) {
      // A stored URL outside the built-in list is appended so it can be selected, e.g. one typed
      // in an earlier session.
      if (!Arrays.asList(CLOUD_LANDSCAPES).contains(landscape)) {
        this.landscapeField.addItem(landscape);
      }
      this.landscapeField.setSelectedItem(landscape);
    }

    this.userField.setText(properties.getProperty(CLOUD_USER_KEY, this.userField.getText()));
    this.proxyHostField.setText(properties.getProperty(PROXY_HOST_KEY, this.proxyHostField.getText()));
    this.proxyPortField.setText(properties.getProperty(PROXY_PORT_KEY, this.proxyPortField.getText()));

    // A missing proxy key reads as false and unchecks the box, replacing the state set in the
    // constructor.
    String hasProxy = properties.getProperty(PROXY_KEY, Boolean.FALSE.toString());
    this.proxyButton.setSelected(Boolean.parseBoolean(hasProxy));
    // setSelected fires no action event, so this synthetic event brings the proxy fields' enabled
    // state in line with the loaded selection.
    this.actionPerformed(new ActionEvent(this.proxyButton, 0, "load-properties"));
  }

  /**
   * Writes all eight keys from the current widget state. The password is never stored.
   */
  private void updateProperties() {
    Properties properties = this.context.getProperties();

    properties.setProperty(CLOUD_ACCOUNT_KEY, accountField.getText());
    properties.setProperty(CLOUD_APPLICATION_KEY, applicationField.getText());
    properties.setProperty(CLOUD_COMPONENT_KEY, componentField.getText());
    properties.setProperty(CLOUD_LANDSCAPE_KEY, landscapeField.getSelectedItem().toString());
    properties.setProperty(CLOUD_USER_KEY, userField.getText());
    properties.setProperty(PROXY_HOST_KEY, proxyHostField.getText());
    properties.setProperty(PROXY_PORT_KEY, proxyPortField.getText());
    properties.setProperty(PROXY_KEY, Boolean.toString(proxyButton.isSelected()));
  }

  /**
   * Static, so callers can clear the stored settings without building a dialog. It removes exactly
   * the keys that updateProperties writes.
   */
  public static void clearProperties(Main.SwingDebugger context) {
    Properties properties = context.getProperties();

    properties.remove(CLOUD_ACCOUNT_KEY);
    properties.remove(CLOUD_APPLICATION_KEY);
    properties.remove(CLOUD_COMPONENT_KEY);
    properties.remove(CLOUD_LANDSCAPE_KEY);
    properties.remove(CLOUD_USER_KEY);
    properties.remove(PROXY_HOST_KEY);
    properties.remove(PROXY_PORT_KEY);
    properties.remove(PROXY_KEY);
  }
}
