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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

/**
 * A configuration dialog that gathers the debugging connection details, i.e.,
 * debuggee address and the backend address or proxy-port, from the user using
 * the Swing GUI toolkit.
 */
public final class ConnectionDialog implements ActionListener {
    /** Action identifier for hiding the dialog. */
    private static final String HIDE_ON_ESCAPE = "hide-on-escape";

    /** Ok button to check the connection parameters. */
    private final JButton okButton;

    /** Cancel button to leave without doing anything. */
    private final JButton cancelButton;

    /** Flag for direct debugging connection w/o backend. */
    private final JCheckBox jdwpConnectionButton;

    /** Input field for the debuggee host name. */
    private final JTextField debuggeeHostField = new JTextField(15);

    /** Input field for the debuggee host port. */
    private final JTextField debuggeePortField = new JTextField(5);

    /** Input field for the backend host name. */
    private final JTextField backendHostField = new JTextField(15);

    /** Input field for the backend host port. */
    private final JTextField backendPortField = new JTextField(5);

    /** Dialog window showing the user input prompts, the text fields
     * and the buttons. */
    private final JDialog dialog;

    /** Flag whether to spawn a backend. */
    private boolean spawnBackend = false;

    /** Debuggee address in the form "host:port". */
    private String debuggee = null;

    /** Backend address in the form "host:port". */
    private String backend = null;

    /**
     * This is a constructor for the debugging connection dialog.
     *
     * @param frame Defines the frame of the dialog
     */
    public ConnectionDialog(final JFrame frame) {
        this.okButton = new JButton("Ok");
        this.okButton.addActionListener(this);

        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this);

        // The box starts cleared, so the backend fields begin enabled.
        this.jdwpConnectionButton = new JCheckBox("Direct JDWP Connection");
        this.jdwpConnectionButton.addActionListener(this);

        // The dialog is modal, so show() blocks until actionPerformed hides it.
        this.dialog = new JDialog(frame, "Debugging Connection Setup", true);
    }

    /**
     * Show the dialog window and wait for the user inputs.
     *
     * @return <code>true</code> if the user clicked the OK button,
     * <code>false</code> if the cancel button was clicked or escape was
     * pressed.
     */
    public boolean show() {
        final JPanel main = new JPanel(new BorderLayout(5, 5));

        final JLabel label = new JLabel("Please enter the debugging connection details:");
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        main.add(label, BorderLayout.PAGE_START);

        // Two rows. The label and field panels must keep the same order so that each label sits
        // beside its field.
        final JPanel hostLabels = new JPanel(new GridLayout(2, 1));

        final JLabel debugeeHostlabel = new JLabel("Debuggee Host:");
        debugeeHostlabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        hostLabels.add(debugeeHostlabel);

        final JLabel backendHostlabel = new JLabel("Backend Host:");
        backendHostlabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        hostLabels.add(backendHostlabel);

        final JPanel hostFields = new JPanel(new GridLayout(2, 1));
        hostFields.add(this.debuggeeHostField);
        hostFields.add(this.backendHostField);

        final JPanel portLabels = new JPanel(new GridLayout(2, 1));

        final JLabel debugeePortLabel = new JLabel("Debuggee Port:");
        debugeePortLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        portLabels.add(debugeePortLabel);

        final JLabel backendPortLabel = new JLabel("Backend Port:");
        backendPortLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        portLabels.add(backendPortLabel);

        final JPanel portFields = new JPanel(new GridLayout(2, 1));
        portFields.add(this.debuggeePortField);
        portFields.add(this.backendPortField);

        final JPanel hosts = new JPanel(new BorderLayout());
        hosts.add(hostLabels, BorderLayout.LINE_START);
        hosts.add(hostFields, BorderLayout.CENTER);

        final JPanel ports = new JPanel(new BorderLayout());
        ports.add(portLabels, BorderLayout.LINE_START);
        ports.add(portFields, BorderLayout.CENTER);

        /* Add the panels. */
        main.add(hosts, BorderLayout.CENTER);
        main.add(ports, BorderLayout.LINE_END);
        main.add(this.jdwpConnectionButton, BorderLayout.PAGE_END);

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        buttons.add(this.okButton);
        buttons.add(this.cancelButton);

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
            // Tab order, which wraps round at both ends. It must list every focusable control,
            // because indexOf gives -1 for anything else.
            private final List<Component> inputFields = Arrays.asList(
                    ConnectionDialog.this.debuggeeHostField,
                    ConnectionDialog.this.debuggeePortField,
                    ConnectionDialog.this.backendHostField,
                    ConnectionDialog.this.backendPortField,
                    ConnectionDialog.this.jdwpConnectionButton,
                    ConnectionDialog.this.okButton,
                    ConnectionDialog.this.cancelButton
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
                // Disabled entries are skipped, such as the backend fields during a direct
                // connection. The loop ends because the OK and Cancel buttons are never disabled.
                do {
                    // With 7 entries, stepping back from the debuggee host field gives (0 - 1 + 7)
                    // % 7 = 6, the cancel button. An unlisted component gives (-1 - 1 + 7) % 7 =
                    // 5, the OK button.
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
                    // From the cancel button, (6 + 1) % 7 = 0 wraps to the debuggee host field.
                    final int index = (this.inputFields.indexOf(component) + 1) % this.inputFields.size();
                    component = this.inputFields.get(index);
                } while (!component.isEnabled());
                return component;
            }
        });

        this.dialog.getContentPane().setFocusTraversalPolicyProvider(true);
        this.dialog.getRootPane().setDefaultButton(this.okButton);
        // Escape works whichever control of the dialog has focus.
        this.dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
        this.dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                // The event source is the root pane, so the cancel branch runs and debuggee is not
                // set by this event.
                ConnectionDialog.this.actionPerformed(e);
            }
        });

        this.dialog.pack();
        this.dialog.setLocationRelativeTo(this.dialog.getOwner());

        this.dialog.setVisible(true);
        this.dialog.dispose();

        // The debuggee address is set only by an accepted OK, so it doubles as the confirmation
        // flag.
        return (this.debuggee != null);
    }

    /**
     * Returns the debuggee address in the form "host:port".
     *
     * @return The debuggee address in the form "host:port"
     */
    public String getDebuggeeAddress() {
        return this.debuggee;
    }

    /**
     * Returns the backend address in the form "host:port".
     *
     * @return The backend address in the form "host:port"
     */
    public String getBackendAddress() {
        return this.backend;
    }

    /**
     * Returns whether to spawn a separate backend.
     *
     * @return <code>true</code> for a direct connection,
     * <code>false</code> for the use of a backend
     */
    public boolean spawnBackend() {
        return this.spawnBackend;
    }

    /**
     * React on pressing the OK or cancel button or escape.
     *
     * @param e The related event
     */
    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.jdwpConnectionButton) {
            // Disable irrelevant fields
            this.backendHostField.setEnabled(!this.jdwpConnectionButton.isSelected());
            this.backendPortField.setEnabled(!this.jdwpConnectionButton.isSelected());
            return;
        } else if (e.getSource() == this.okButton) {
            // The first failed check returns before the hide at the end, leaving the dialog open.
            // Ports are checked only for being non-empty, not for being numeric.
            if (this.debuggeeHostField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(
                        this.dialog,
                        "Please enter a debuggee host.",
                        "Debuggee Host Missing",
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (this.debuggeePortField.getText().trim().length() == 0) {
                JOptionPane.showMessageDialog(
                        this.dialog,
                        "Please enter a debuggee port.",
                        "Debuggee Port Missing",
                        JOptionPane.ERROR_MESSAGE
                );
                return;
            } else if (!this.jdwpConnectionButton.isSelected()) {
                // The backend fields are checked only without a direct connection. A backend host
                // of "-" on its own needs no port, and then produces the address "-:".
                if (this.backendHostField.getText().trim().length() == 0) {
                    JOptionPane.showMessageDialog(
                            this.dialog,
                            "Please enter a backend host.",
                            "Backend Host Missing",
                            JOptionPane.ERROR_MESSAGE
                    );
                    return;
                } else if (
                        !"-".equals(this.backendHostField.getText().trim()) &&
                            this.backendPortField.getText().trim().length() == 0
                ) {
                    JOptionPane.showMessageDialog(
                            this.dialog,
                            "Please enter a backend port.",
                            "Backend Port Missing",
                            JOptionPane.ERROR_MESSAGE
                    );
                    return;
                }
            }

            // True when the direct JDWP box is ticked; spawnBackend() returns this value
            // unchanged.
            this.spawnBackend = this.jdwpConnectionButton.isSelected();
            // The untrimmed texts are joined with a colon; for example, host "localhost" and port
            // "8000" give "localhost:8000".
            this.debuggee = this.debuggeeHostField.getText() + ":" + this.debuggeePortField.getText();
            // With a direct connection the backend address is not assigned here.
            if (!this.spawnBackend) {
                this.backend = this.backendHostField.getText() + ":" + this.backendPortField.getText();
            }
        } else {
            assert (e.getSource() == this.cancelButton || e.getSource() == this.dialog.getRootPane());
        }

        this.dialog.setVisible(false);
    }
}
