/*
 * Modal Swing dialog that collects where the debugger should connect: a debuggee host and port, a
 * backend host and port, and two checkboxes that each switch off one half of those inputs. The
 * constructor fills every field from the shared Properties of the Main.SwingDebugger context. show
 * builds the layout and blocks until actionPerformed hides the dialog; the caller then reads
 * getDebuggeeAddress, getBackendAddress and spawnBackend. actionPerformed keeps the enabled state
 * of the inputs consistent and validates Ok. Whenever the dialog closes, the current inputs are
 * written back to the same Properties, and clearProperties removes those six keys.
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
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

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
 * One listener serves both buttons, both checkboxes and the Escape binding, and it tells them
 * apart by the event source.
 */
public final class ConnectionDialog implements ActionListener {

    /**
     * Action-map key that links the Escape keystroke to the action that forwards to
     * actionPerformed.
     */
    private final static String HIDE_ON_ESCAPE = "hide-on-escape";

    /**
     * Keys under which the inputs persist between dialogs: updateProperties writes all six,
     * loadProperties reads them and clearProperties removes them.
     */
    private static final String DEBUGGEE_HOST_KEY = "debuggee_host";
    private static final String DEBUGGEE_PORT_KEY = "debuggee_port";
    private static final String BACKEND_HOST_KEY = "backend_host";
    private static final String BACKEND_PORT_KEY = "backend_port";
    private static final String JDWP_CONNECTION_KEY = "direct_jdwp_connection";
    private static final String ONLY_BACKEND_CONNECTION_KEY = "only_backend_connection";

    private final JButton okButton;
    private final JButton cancelButton;
    private final JCheckBox jdwpConnectionButton;
    private final JCheckBox onlyBackendButton;
    private final JTextField debuggeeHostField = new JTextField(15);
    private final JTextField debuggeePortField = new JTextField(5);
    private final JTextField backendHostField = new JTextField(15);
    private final JTextField backendPortField = new JTextField(5);
    private final JDialog dialog;
    private final Main.SwingDebugger context;

    /**
     * These are filled in only by an accepted Ok. spawnBackend is true when a direct JDWP
     * connection was chosen, and each address stays null when its half was switched off or the
     * dialog was cancelled.
     */
    private boolean spawnBackend = false;
    private String debuggee = null;
    private String backend = null;

    /**
     * Registers this object on every button and checkbox before loadProperties runs, so the
     * synthetic events that loadProperties fires reach the same enable/disable logic as user
     * clicks. The dialog is modal, which is what lets show block.
     */
    public ConnectionDialog(final JFrame frame, final Main.SwingDebugger context) {
        this.context = context;

        this.okButton = new JButton("Ok");
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this);
        this.jdwpConnectionButton = new JCheckBox("Direct JDWP Connection");
        this.jdwpConnectionButton.addActionListener(this);
        this.onlyBackendButton =
            new JCheckBox("Debuggee details already specified to jvmdebugger-daemon");
        this.onlyBackendButton.addActionListener(this);

        this.dialog = new JDialog(frame, "Debugging Connection Setup", true);
        loadProperties();
    }

    /**
     * Rebuilds the layout on each call, then blocks in setVisible(true) because the dialog is
     * modal; control returns only after actionPerformed hides it. Returns true when Ok produced at
     * least one address.
     */
    public boolean show() {

        final JPanel main = new JPanel(new BorderLayout(5, 5));

        // first row: text message

        final JLabel label = new JLabel("Please enter the debugging connection details:");
        label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        main.add(label, BorderLayout.PAGE_START);

        // second row: input labels and corresponding text fields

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
        final JPanel checkBoxes = new JPanel(new GridLayout(2, 1));
        checkBoxes.add(this.jdwpConnectionButton);
        checkBoxes.add(this.onlyBackendButton);

        main.add(hosts, BorderLayout.CENTER);
        main.add(ports, BorderLayout.LINE_END);
        main.add(checkBoxes, BorderLayout.PAGE_END);

        // third row: dialog buttons

        final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(this.okButton);
        buttons.add(this.cancelButton);

        // add message icon

        final JLabel icon = new JLabel(UIManager.getIcon("OptionPane.questionIcon"));
        icon.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        // place icon and main panel side by side
        final JPanel horizontalPane = new JPanel(new BorderLayout(5, 5));
        horizontalPane.add(icon, BorderLayout.LINE_START);
        horizontalPane.add(main, BorderLayout.CENTER);
        horizontalPane.add(new JLabel(""), BorderLayout.LINE_END);

        this.dialog.getContentPane().setLayout(new BorderLayout(5, 5));
        this.dialog.getContentPane().add(horizontalPane, BorderLayout.PAGE_START);
        this.dialog.getContentPane().add(buttons, BorderLayout.PAGE_END);

        // Tab order walks inputFields in this fixed order and wraps around, skipping any disabled
        // component, so inputs turned off by a checkbox are never focused.
        this.dialog.getContentPane().setFocusTraversalPolicy(new FocusTraversalPolicy() {

            private final List<Component> inputFields = Arrays.asList(new Component[] {
                ConnectionDialog.this.debuggeeHostField,
                ConnectionDialog.this.debuggeePortField,
                ConnectionDialog.this.backendHostField,
                ConnectionDialog.this.backendPortField,
                ConnectionDialog.this.jdwpConnectionButton,
                ConnectionDialog.this.onlyBackendButton,
                ConnectionDialog.this.okButton,
                ConnectionDialog.this.cancelButton });

            @Override
                public Component getLastComponent(final Container container) {
                return this.inputFields.get(this.inputFields.size() - 1);
            }

            @Override
                public Component getFirstComponent(final Container container) {
                return this.inputFields.get(0);
            }

            @Override
                public Component getDefaultComponent(final Container container) {
                return getFirstComponent(container);
            }

            @Override
                public Component getComponentBefore(
                    final Container container, final Component component) {
                Component previous = component;
                int index;

                do {
                    // Steps backward with wrap-around: from the first entry, (0 - 1 + 8) % 8 = 7
                    // gives Cancel, and a component not in the list (indexOf -1) gives (-1 - 1 +
                    // 8) % 8 = 6, which is Ok. The loop ends because Ok and Cancel are never
                    // disabled in this class.
                    index = (this.inputFields.indexOf(previous) - 1 + this.inputFields.size())
                        % this.inputFields.size();
                    previous = this.inputFields.get(index);
                } while (!previous.isEnabled());
                return previous;
            }

            @Override
                public Component getComponentAfter(
                    final Container container, final Component component) {
                Component next = component;
                int index;

                do {
                    // Steps forward with wrap-around: from Cancel at index 7, (7 + 1) % 8 = 0
                    // returns the debuggee host field, and an unknown component (-1) also lands on
                    // index 0.
                    index = (this.inputFields.indexOf(next) + 1) % this.inputFields.size();
                    next = this.inputFields.get(index);
                } while (!next.isEnabled());
                return next;
            }
        });
        // Makes the content pane supply its own traversal policy instead of inheriting the
        // window's one.
        this.dialog.getContentPane().setFocusTraversalPolicyProvider(true);

        // handling of enter and escape keys
        this.dialog.getRootPane().setDefaultButton(this.okButton);
        // Enter triggers Ok through the default button. Escape is bound on the root pane and
        // forwarded to actionPerformed, where its source matches no input and so takes the cancel
        // branch.
        this.dialog
            .getRootPane()
            .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
        this.dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {

            public void actionPerformed(final ActionEvent e) {
                ConnectionDialog.this.actionPerformed(e);
            }
        });

        // setVisible blocks until actionPerformed hides the dialog, and dispose then releases the
        // window's native resources.
        this.dialog.pack();
        this.dialog.setLocationRelativeTo(this.dialog.getOwner());
        this.dialog.setVisible(true);
        this.dialog.dispose();

        return this.debuggee != null || this.backend != null;
    }

    public String getDebuggeeAddress() {
        return this.debuggee;
    }

    public String getBackendAddress() {
        return this.backend;
    }

    public boolean spawnBackend() {
        return this.spawnBackend;
    }

    /**
     * Dispatches on the event source. A checkbox toggle only flips the enabled state of the inputs
     * it makes irrelevant and returns, leaving the dialog open. Ok either returns early with the
     * dialog open or stores the results, while Cancel and Escape just close. Both the Ok and
     * cancel paths end by hiding the dialog and saving the inputs.
     */
    public void actionPerformed(final ActionEvent e) {
        // A direct JDWP connection needs no backend, so the backend fields and the only-backend
        // checkbox are disabled while it is selected.
        if (e.getSource() == this.jdwpConnectionButton) {
            this.backendHostField.setEnabled(!this.jdwpConnectionButton.isSelected());
            this.backendPortField.setEnabled(!this.jdwpConnectionButton.isSelected());
            this.onlyBackendButton.setEnabled(!this.jdwpConnectionButton.isSelected());
            return;
        } else if (e.getSource() == this.onlyBackendButton) {
            // When the daemon already knows the debuggee, the debuggee fields and the JDWP
            // checkbox are disabled.
            this.debuggeeHostField.setEnabled(!this.onlyBackendButton.isSelected());
            this.debuggeePortField.setEnabled(!this.onlyBackendButton.isSelected());
            this.jdwpConnectionButton.setEnabled(!this.onlyBackendButton.isSelected());
            return;
        } else if (e.getSource() == this.okButton) {
            // A checkbox counts only if it is both enabled and selected, so a selected box that
            // the other one disabled is treated as unselected. Debuggee host and port are required
            // unless only-backend is in effect, and blank or all-whitespace text fails.
            if (!this.onlyBackendButton.isEnabled() || !this.onlyBackendButton.isSelected()) {
                if (this.debuggeeHostField.getText().trim().length() == 0) {
                    JOptionPane.showMessageDialog(
                        this.dialog, "Please enter a debuggee host.", "Debuggee Host Missing",
                        JOptionPane.ERROR_MESSAGE);
                    // Returning here keeps the modal dialog open and skips updateProperties.
                    return;
                }
                if (this.debuggeePortField.getText().trim().length() == 0) {
                    JOptionPane.showMessageDialog(
                        this.dialog, "Please enter a debuggee port.", "Debuggee Port Missing",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }

            // Backend host is required unless a direct JDWP connection is in effect.
            if (!this.jdwpConnectionButton.isEnabled() || !this.jdwpConnectionButton.isSelected()) {
                if (this.backendHostField.getText().trim().length() == 0) {
                    JOptionPane.showMessageDialog(
                        this.dialog, "Please enter a backend host.", "Backend Host Missing",
                        JOptionPane.ERROR_MESSAGE);
                    return;
                }

                // a backend host of "-" needs no backend port
                if (!"-".equals(this.backendHostField.getText().trim())) {
                    // With host "-" and an empty port, the backend address stored below becomes
                    // "-:".
                    if (this.backendPortField.getText().trim().length() == 0) {
                        JOptionPane.showMessageDialog(
                            this.dialog, "Please enter a backend port.", "Backend Port Missing",
                            JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }

            this.spawnBackend =
                this.jdwpConnectionButton.isEnabled() && this.jdwpConnectionButton.isSelected();

            // Addresses are joined as host:port from the untrimmed field text; for example, host
            // localhost and port 8000 give localhost:8000. The debuggee address is left null when
            // only-backend is in effect.
            if (!this.onlyBackendButton.isEnabled() || !this.onlyBackendButton.isSelected()) {
                this.debuggee =
                    this.debuggeeHostField.getText() + ":" + this.debuggeePortField.getText();
            }

            // A spawned backend gets no backend address, so getBackendAddress stays null for a
            // direct JDWP connection.
            if (!this.spawnBackend) {
                this.backend =
                    this.backendHostField.getText() + ":" + this.backendPortField.getText();
            }
        } else {
            // Cancel and the Escape binding land here, and no result is set.
            assert e.getSource() == this.cancelButton
                || e.getSource() == this.dialog.getRootPane();
        }

        // Cancel also saves the typed inputs, so they reappear next time even though nothing was
        // accepted.
        this.dialog.setVisible(false);
        updateProperties();
    }

    /**
     * Copies saved values into the fields, using empty text and false when a key is absent;
     * Boolean.parseBoolean treats anything but "true" (any case) as false. After each checkbox is
     * set, a synthetic event from it runs actionPerformed so the dependent inputs get the matching
     * enabled state. Because that source is a checkbox, the call returns before hiding the dialog
     * or writing properties. JDWP is applied before only-backend.
     */
    private void loadProperties() {
        final Properties properties = this.context.getProperties();

        this.debuggeeHostField.setText(properties.getProperty(DEBUGGEE_HOST_KEY, ""));
        this.debuggeePortField.setText(properties.getProperty(DEBUGGEE_PORT_KEY, ""));
        this.backendHostField.setText(properties.getProperty(BACKEND_HOST_KEY, ""));
        this.backendPortField.setText(properties.getProperty(BACKEND_PORT_KEY, ""));
        final String jdwp = properties.getProperty(JDWP_CONNECTION_KEY, "false");
        this.jdwpConnectionButton.setSelected(Boolean.parseBoolean(jdwp));
        actionPerformed(new ActionEvent(this.jdwpConnectionButton, 0,
            "load-properties"));

        final String only = properties.getProperty(ONLY_BACKEND_CONNECTION_KEY, "false");
        this.onlyBackendButton.setSelected(Boolean.parseBoolean(only));
        actionPerformed(new ActionEvent(this.onlyBackendButton, 0,
            "load-properties"));
    }

    /**
     * Writes the raw, untrimmed field text and each checkbox's selection, regardless of its
     * enabled state, into the context's in-memory Properties.
     */
    private void updateProperties() {
        final Properties properties = this.context.getProperties();

        properties.setProperty(DEBUGGEE_HOST_KEY, this.debuggeeHostField.getText());
        properties.setProperty(DEBUGGEE_PORT_KEY, this.debuggeePortField.getText());
        properties.setProperty(BACKEND_HOST_KEY, this.backendHostField.getText());
        properties.setProperty(BACKEND_PORT_KEY, this.backendPortField.getText());
        properties.setProperty(JDWP_CONNECTION_KEY,
            Boolean.toString(this.jdwpConnectionButton.isSelected()));
        properties.setProperty(ONLY_BACKEND_CONNECTION_KEY,
            Boolean.toString(this.onlyBackendButton.isSelected()));
    }

    /**
     * Static so the saved connection settings can be dropped without a dialog instance; removing
     * an absent key has no effect.
     */
    public static void clearProperties(final Main.SwingDebugger context) {
        final Properties properties = context.getProperties();

        properties.remove(DEBUGGEE_HOST_KEY);
        properties.remove(DEBUGGEE_PORT_KEY);
        properties.remove(BACKEND_HOST_KEY);
        properties.remove(BACKEND_PORT_KEY);
        properties.remove(JDWP_CONNECTION_KEY);
        properties.remove(ONLY_BACKEND_CONNECTION_KEY);
    }
}
