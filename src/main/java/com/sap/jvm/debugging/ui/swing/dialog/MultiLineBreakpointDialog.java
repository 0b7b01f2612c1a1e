/*
 * Abstract modal dialog that shows a message, one labelled text field per entry and Ok/Cancel
 * buttons, and turns the field contents into a breakpoint string. show lays out the dialog, fills
 * the fields with defaults and blocks until actionPerformed hides it. On Ok, actionPerformed
 * passes the field texts to the subclass's getBreakpoint, which returns null to reject the input
 * and keep the dialog open. The accepted string is stored in breakpointResult, which show reports
 * as a boolean and getBreakpointResult returns.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public abstract class MultiLineBreakpointDialog implements ActionListener {

    private final static String HIDE_ON_ESCAPE = "hide-on-escape";

    private final JButton okButton;
    private final JButton cancelButton;
    /**
     * Supplied by the subclass; their count fixes how many labels and defaults show accepts, and
     * their order is the order of the strings passed to getBreakpoint.
     */
    private final JTextField[] textFields;
    private final JDialog dialog;

    /**
     * Null until Ok yields an accepted breakpoint, and reset at every show.
     */
    private String breakpointResult = null;


    /**
     * The dialog is modal and owned by frame, which is what lets show block until it is hidden.
     */
    protected MultiLineBreakpointDialog(final JFrame frame, final String title,
        final JTextField... textFields) {

        this.okButton = new JButton("Ok");
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton("Cancel");
        this.cancelButton.addActionListener(this);
        this.textFields = textFields;
        this.dialog = new JDialog(frame, title, true);
    }

    /**
     * All three arrays must have the same length, or an IllegalArgumentException names the three
     * counts, e.g. "2 fields, 3 labels, 2 inputs". At least one field is needed, because the first
     * field's text is selected.
     */
    public boolean show(
        final String[] fieldLabels, final String message, final String[] defaultInputs) {

        if ((this.textFields.length != fieldLabels.length)
            || (fieldLabels.length != defaultInputs.length)) {
            throw new IllegalArgumentException(this.textFields.length + " fields, "
                + fieldLabels.length + " labels, " + defaultInputs.length + " inputs");
        }

        final JPanel main = new JPanel(new BorderLayout(5, 5));

        // first row: text message
        final String[] messages = message.split("\n");
        // A multi-line message gets one label per line in a grid, because a plain JLabel does not
        // break at \n; a message without a newline keeps a single label.
        if (messages.length <= 1) {
            final JLabel label = new JLabel(message);
            label.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            main.add(label, BorderLayout.PAGE_START);
        } else {
            final JPanel labelPanel = new JPanel(new GridLayout(messages.length, 1));
            labelPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            for (int i=0; i<messages.length; ++i) {
                final JLabel label = new JLabel(messages[i]);
                labelPanel.add(label);
            }
            main.add(labelPanel, BorderLayout.PAGE_START);
        }

        // second row: input labels and corresponding text fields
        final JPanel labels = new JPanel(new GridLayout(fieldLabels.length, 1));
        for (int i=0; i<fieldLabels.length; ++i) {
            final JLabel l = new JLabel(fieldLabels[i]);
            l.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            labels.add(l);
        }

        final JPanel fields = new JPanel(new GridLayout(this.textFields.length, 1));
        for (int i = 0; i < this.textFields.length; ++i) {
            fields.add(this.textFields[i]);
        }

        main.add(labels, BorderLayout.CENTER);
        main.add(fields, BorderLayout.LINE_END);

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

        // Focus cycles through the fields in order, then Ok and Cancel, wrapping at either end and
        // skipping disabled components.
        this.dialog.getContentPane().setFocusTraversalPolicy(new FocusTraversalPolicy() {

            private final List<Component> inputFields;
            {
                this.inputFields = new ArrayList<Component>();
                for (int i = 0; i < MultiLineBreakpointDialog.this.textFields.length; ++i) {
                    this.inputFields.add(MultiLineBreakpointDialog.this.textFields[i]);
                }
                this.inputFields.add(MultiLineBreakpointDialog.this.okButton);
                this.inputFields.add(MultiLineBreakpointDialog.this.cancelButton);
            }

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
                    // For n fields the list holds n + 2 entries, so from the first field (0 - 1 +
                    // n + 2) % (n + 2) gives Cancel, the last entry.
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
                    // From Cancel the index wraps to 0, the first field, and a component not in
                    // the list (indexOf -1) also maps to 0. The loop ends because the two buttons
                    // are never disabled in this class.
                    index = (this.inputFields.indexOf(next) + 1) % this.inputFields.size();
                    next = this.inputFields.get(index);
                } while (!next.isEnabled());
                return next;
            }
        });

        this.dialog.getContentPane().setFocusTraversalPolicyProvider(true);

        // handling of enter and escape keys
        this.dialog.getRootPane().setDefaultButton(this.okButton);
        this.dialog
            .getRootPane()
            .getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
            .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), HIDE_ON_ESCAPE);
        this.dialog.getRootPane().getActionMap().put(HIDE_ON_ESCAPE, new AbstractAction() {

            public void actionPerformed(final ActionEvent e) {
                MultiLineBreakpointDialog.this.actionPerformed(e);
            }
        });

        this.dialog.pack();
        // Defaults overwrite any text left from a previous show, and selecting the first field's
        // text lets typing replace it.
        for (int i=0; i<this.textFields.length; ++i) {
            this.textFields[i].setText(defaultInputs[i]);
        }
        this.textFields[0].selectAll();
        this.dialog.setLocationRelativeTo(this.dialog.getOwner());
        // Cleared before the blocking setVisible, so a cancelled show returns false even after an
        // earlier accepted one.
        this.breakpointResult = null;
        this.dialog.setVisible(true);
        this.dialog.dispose();

        return this.breakpointResult != null;
    }

    public String getBreakpointResult() {
        return this.breakpointResult;
    }

    /**
     * When getBreakpoint returns null, Ok returns without hiding, so the subclass's error message
     * appears and the user can correct the input. Any other source leaves the result null and
     * closes the dialog.
     */
    public void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.okButton) {
            final String[] input = new String[this.textFields.length];
            for (int i=0; i<this.textFields.length; ++i) {
                input[i] = this.textFields[i].getText();
            }
            this.breakpointResult = getBreakpoint(input);
            if (this.breakpointResult == null) {
                return;
            }
        } else {
            assert e.getSource() == this.cancelButton
                || e.getSource() == this.dialog.getRootPane();
        }

        this.dialog.setVisible(false);
    }

    /**
     * Gives subclasses the dialog to use as parent for their error message boxes.
     */
    protected JDialog getDialog() {
        return this.dialog;
    }

    /**
     * Receives the field texts in textFields order and returns the breakpoint string, or null to
     * reject the input.
     */
    protected abstract String getBreakpoint(String... input);
}
