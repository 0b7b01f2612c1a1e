/*
 * Collects cloud debugging connection settings (application, account, component, landscape URL,
 * credentials and an optional HTTP proxy) through a modal Swing dialog. The constructor builds the
 * buttons and sets the proxy checkbox from the JVM proxy system properties. show() lays out the
 * window, installs a wrapping Tab order and Escape handling, then blocks until actionPerformed
 * hides the dialog. actionPerformed validates the inputs on OK and sets the shared finished flag,
 * which show() returns. The getters read the text fields afterwards, so call them only once show()
 * has returned true.
 */
package com.sap.jvm.debugging.ui.swing;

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
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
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

/**
 * A configuration dialog that gathers the cloud debugging connection details,
 * i.e. account name, user name and password, from the user using the
 * Swing GUI toolkit.
 */
public final class CloudConnectionDialog implements ActionListener {
	/** Action identifier for hiding the dialog. */
	private static final String HIDE_ON_ESCAPE = "hide-on-escape";

	/** Ok button to check the connection parameters. */
	private final JButton okButton;

	/** Cancel button to leave without doing anything. */
	private final JButton cancelButton;

	/** Flag for using a proxy server or not. */
	private final JCheckBox proxyButton;

	/** Input field for the application name. */
	private final JTextField applicationField = new JTextField(30);

	/** Input field for the account name. */
	private final JTextField accountField = new JTextField(30);

	/** Input field for the component name. */
	private final JTextField componentField = new JTextField("web", 30);

	/** Input field for the cloud landscape URL. */
	private final JTextField landscapeField =
        new JTextField("https://cloud-landscape.example", 30);

	/** Input field for the user name. */
	private final JTextField userField = new JTextField(30);

	/** Input field for the password. */
	private final JPasswordField passwordField = new JPasswordField(30);

	/** Input field for the optional proxy host name. */
    private final JTextField proxyHostField =
        new JTextField(System.getProperty("http.proxyHost", ""), 30);

    /** Input field for the optional proxy port. */
    private final JTextField proxyPortField =
        new JTextField(System.getProperty("http.proxyPort", ""), 30);

	/** Dialog window showing the user input prompts, the text fields
	 * and the buttons. */
	private final JDialog dialog;

	/** Flag that indicates whether the user confirmed the dialog
	 * with valid inputs. */
	private boolean finished = false;

	/**
	 * Instantiates a new cloud connection dialog.
	 * @param frame The parent window.
	 */
    public CloudConnectionDialog(final JFrame frame) {
		this.okButton = new JButton("Ok");
		this.okButton.addActionListener(this);

		this.cancelButton = new JButton("Cancel");
		this.cancelButton.addActionListener(this);

        // The checkbox starts selected, and its listener is attached before doClick so that each
        // programmatic click runs actionPerformed and updates the enabled state of the proxy
        // fields.
        this.proxyButton = new JCheckBox("Use Proxy", true);
        this.proxyButton.addActionListener(this);
        // The first click deselects the box, and through the listener it disables both proxy
        // fields.
        this.proxyButton.doClick();

        // Both proxy system properties must be non-empty to turn the proxy back on. For example,
        // http.proxyHost=proxy with http.proxyPort=8080 ends selected, while a host with no port
        // ends unselected with the fields disabled.
        if (this.proxyHostField.getText().length() > 0 &&
            this.proxyPortField.getText().length() > 0
        ) {
            // The second click reselects the box, and the listener re-enables the host and port
            // fields.
            this.proxyButton.doClick();
        }

        // The dialog is modal, so setVisible(true) in show() blocks the caller until the dialog is
        // hidden.
        this.dialog = new JDialog(frame, "Debugging Cloud Connection Setup", true);
	}

	/**
	 * Show the dialog window and wait for the user inputs.
	 * @return <code>true</code> if the user clicked the OK button,
     * <code>false</code> if the cancel button was clicked or escape was pressed.
	 */
	public boolean show() {
		final JPanel main = new JPanel(new BorderLayout(5, 5));

		final JLabel label = new JLabel("Please enter the cloud debugging connection details:");
		label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		main.add(label, BorderLayout.PAGE_START);

        // The eight rows here must match the eight rows of the fields panel, because each label
        // lines up with its field by position only.
        final JPanel labels = new JPanel(new GridLayout(8, 1));

        final JLabel applicationLabel = new JLabel("Application Name:");
        applicationLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(applicationLabel);

        final JLabel accountLabel = new JLabel("Account Name:");
        accountLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(accountLabel);

        final JLabel componentLabel = new JLabel("Component Name:");
        componentLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(componentLabel);

        final JLabel landscapeLabel = new JLabel("Cloud Landscape URL:");
        landscapeLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(landscapeLabel);

        final JLabel userLabel = new JLabel("User Name:");
        userLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(userLabel);

        final JLabel passwordLabel = new JLabel("Password:");
        passwordLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(passwordLabel);

        final JLabel proxyHostLabel = new JLabel("Proxy Host:");
        proxyHostLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(proxyHostLabel);

        final JLabel proxyPortLabel = new JLabel("Proxy Port:");
        proxyPortLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        labels.add(proxyPortLabel);

		final JPanel fields = new JPanel(new GridLayout(8, 1));
        fields.add(this.applicationField);
        fields.add(this.accountField);
		fields.add(this.componentField);
        fields.add(this.landscapeField);
		fields.add(this.userField);
		fields.add(this.passwordField);
        fields.add(this.proxyHostField);
        fields.add(this.proxyPortField);

        /* Add the panels. */
		main.add(labels, BorderLayout.CENTER);
		main.add(fields, BorderLayout.LINE_END);
        main.add(this.proxyButton, BorderLayout.PAGE_END);

		final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(this.okButton);
		buttons.add(this.cancelButton);

		// The look-and-feel question icon sits on the left, like a JOptionPane prompt.
		final JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
		icon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		final JPanel horizontalPane = new JPanel(new BorderLayout(5, 5));
		horizontalPane.add(icon, BorderLayout.LINE_START);
		horizontalPane.add(main, BorderLayout.CENTER);
		horizontalPane.add(new JLabel(""), BorderLayout.LINE_END);

		this.dialog.getContentPane().setLayout(new BorderLayout(5, 5));
		this.dialog.getContentPane().add(horizontalPane, BorderLayout.PAGE_START);
		this.dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);

		/* Description of the input field and button focus order. */
		this.dialog.getContentPane().setFocusTraversalPolicy(new FocusTraversalPolicy() {
			// The order of this list is the Tab order, and it wraps from the last entry back to
			// the first. A new input must be added both here and to the panels.
			private final List<Component> inputFields = Arrays.asList(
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
				CloudConnectionDialog.this.cancelButton
			);
            @Override
            public Component getLastComponent(final Container aContainer) {
                return this.inputFields.get(this.inputFields.size() - 1);
            }
            @Override
            public Component getFirstComponent(final Container aContainer) {
                return this.inputFields.get(0);
            }
            @Override
            public Component getDefaultComponent(final Container aContainer) {
                return this.getFirstComponent(aContainer);
            }
            @Override
            public Component getComponentBefore(final Container aContainer, final Component aComp) {
                Component component = aComp;
                do {
                    // Adding the size before the modulo keeps the index non-negative. From
                    // applicationField (index 0) this gives (0-1+11)%11=10, which is cancelButton.
                    // A component missing from the list has indexOf -1, which gives 9, okButton.
                    final int index =
                        (this.inputFields.indexOf(component) - 1 + this.inputFields.size()) %
                        this.inputFields.size();
                    component = this.inputFields.get(index);
                } while (!component.isEnabled());
                return component;
            }
            @Override
            public Component getComponentAfter(final Container aContainer, final Component aComp) {
                Component component = aComp;
                do {
                    // For example, proxyPortField at index 7 moves to index 8, proxyButton, and
                    // cancelButton at 10 wraps to 0. A component missing from the list (index -1)
                    // maps to 0.
                    final int index = (this.inputFields.indexOf(component) + 1) % this.inputFields.size();
                    component = this.inputFields.get(index);
                } while (!component.isEnabled());
                return component;
            }
		});

		// Without this flag, the container would not offer its own policy to the focus system, and
		// the custom order above would be ignored.
		this.dialog.getContentPane().setFocusTraversalPolicyProvider(true);
		// Pressing Enter in any field triggers the OK button and so runs the same validation.
		this.dialog.getRootPane().setDefaultButton(this.okButton);
		// Escape works whichever control of the dialog has focus.
		this.dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
		// Escape is forwarded to actionPerformed with the root pane as the event source. This
		// falls into the cancel branch, which hides the dialog without setting finished.
		this.dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {
			public void actionPerformed(final ActionEvent e) {
				CloudConnectionDialog.this.actionPerformed(e);
			}
		});

		this.dialog.pack();
		this.dialog.setLocationRelativeTo(this.dialog.getOwner());

		// This blocks until actionPerformed calls setVisible(false) after a valid OK, a Cancel or
		// an Escape.
		this.dialog.setVisible(true);
		// Disposing releases the window resources, but the field objects keep their text, so the
		// getters still work after show() returns.
		this.dialog.dispose();

		// Only a fully validated OK sets this flag. A second show() call after a successful one
		// returns true even if the user then cancels.
		return this.finished;
	}

	/**
	 * Get the application name.
	 * @return The application name.
	 */
    public String getApplicationName() {
        // The text is returned as typed, untrimmed, although validation checked the trimmed value.
        return this.applicationField.getText();
    }

	/**
	 * Get the account name.
	 * @return The account name.
	 */
    public String getAccountName() {
        return this.accountField.getText();
    }

    /**
     * Get the component name.
     * @return The component name.
     */
    public String getComponentName() {
        return this.componentField.getText();
    }

	/**
	 * Get the cloud landscape URL.
	 * @return The cloud landscape URL.
	 */
	public String getLandscapeUrl() {
		return this.landscapeField.getText();
    }

	/**
	 * Get the user name.
	 * @return The user name.
	 */
	public String getUserName() {
		return this.userField.getText();
	}

	/**
	 * Get the password.
	 * @return The password.
	 */
	public String getPassword() {
        // The password is returned as a String built from the field contents.
        return this.passwordField.getText();
    }

    /**
     * Get the proxy.
     * @return The proxy.
     */
    public Proxy getProxy() {
        // This depends on OK validation having accepted the port. If the box is selected and the
        // port text is not an integer, parseInt throws NumberFormatException here.
        if (this.proxyButton.isSelected()) {
            return
                new Proxy(
                    Proxy.Type.HTTP,
                    new InetSocketAddress(
                        this.proxyHostField.getText(),
                        Integer.parseInt(this.proxyPortField.getText())
                    )
                );
        }
        // When the proxy box is cleared, the host and port fields are ignored even if they hold
        // text.
        return Proxy.NO_PROXY;
    }

	/**
	 * React on pressing the OK or cancel button or escape.
	 * @param e The related event.
	 */
    public void actionPerformed(final ActionEvent e) {
        // A checkbox toggle only switches the proxy fields on or off. It returns early, so the
        // dialog stays open.
        if (e.getSource() == this.proxyButton) {
            // enable/disable fields
            this.proxyHostField.setEnabled(this.proxyButton.isSelected());
            this.proxyPortField.setEnabled(this.proxyButton.isSelected());
            return;
        } else if (e.getSource() == this.okButton) {
	        // The checks run in field order, and only the first empty field is reported. Each
	        // message box is followed by a return, so the dialog stays open for correction.
	        // Whitespace-only input counts as empty because of trim().
	        if (this.applicationField.getText().trim().length() == 0) {
	            JOptionPane.showMessageDialog(
	                this.dialog,
	                "Please enter an application name.",
	                "Cloud Application Missing",
	                JOptionPane.ERROR_MESSAGE
	            );
	            return;
            } else if (this.accountField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(
                    this.dialog,
                    "Please enter an account name.",
                    "Cloud Account Missing",
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (this.componentField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(
                    this.dialog,
                    "Please enter a component name.",
                    "Cloud Component Missing",
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (this.landscapeField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(
                    this.dialog,
                    "Please enter a cloud landscape URL.",
                    "Cloud Landscape URL Missing",
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (this.userField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(
                    this.dialog,
                    "Please enter a user name.",
                    "Cloud User Missing",
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (this.passwordField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(
                    this.dialog,
                    "Please enter a password.",
                    "Cloud Password Missing",
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (
                this.proxyButton.isSelected() &&
                this.proxyHostField.getText().trim().length() == 0
            ) {
                JOptionPane.showMessageDialog(
                    this.dialog,
                    "Please enter a proxy host.",
                    "Proxy Host Missing",
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (
                this.proxyButton.isSelected() &&
                this.proxyPortField.getText().trim().length() == 0
            ) {
                JOptionPane.showMessageDialog(
                    this.dialog,
                    "Please enter a proxy port.",
                    "Proxy Port Missing",
                    JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (this.proxyButton.isSelected()) {
                try {
                    int port = Integer.parseInt(this.proxyPortField.getText());
                    if (port <= 0 || port > 65535) {
                        JOptionPane.showMessageDialog(
                            this.dialog,
                            "Please enter a valid proxy port.",
                            "Proxy Port Invalid",
                            JOptionPane.ERROR_MESSAGE
                        );
                        return;
                    }
                }
                catch (NumberFormatException exc) {
                    JOptionPane.showMessageDialog(
                        this.dialog,
                        "Please enter a valid proxy port.",
                        "Proxy Port Invalid",
                        JOptionPane.ERROR_MESSAGE
                    );
                    return;
                }
            }

	        // This is reached only after every check passes, so finished never becomes true with
	        // an empty required field.
	        this.finished = true;
        } else {
            // Anything other than the checkbox or OK is treated as a cancel: the Cancel button, or
            // the Escape action with the root pane as its source.
            assert (e.getSource() == this.cancelButton || e.getSource() == this.dialog.getRootPane());
        }

	    // Hiding the modal dialog makes setVisible(true) in show() return, so show() can dispose
	    // the window and report the result.
	    this.dialog.setVisible(false);
	}
}
