/*
 * Two-field breakpoint dialog that validates the first field and a line number and joins them as
 * first:second; subclasses reuse this validation and reshape the result.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LineBreakpointDialog extends MultiLineBreakpointDialog {

    public static LineBreakpointDialog create(final JFrame frame, final String title) {
        return new LineBreakpointDialog(frame, title, new JTextField(30), new JTextField(30));
    }

    protected LineBreakpointDialog(
        final JFrame frame, final String title, final JTextField... textFields) {

        super(frame, title, textFields);
    }

    /**
     * A blank field, or a second field that does not parse as an int after trimming, shows an
     * error and returns null, which MultiLineBreakpointDialog treats as a reason to keep the
     * dialog open. On success the untrimmed texts are joined, so Foo.java and 42 give Foo.java:42.
     */
    @Override
    protected String getBreakpoint(final String... input) {
        if (input[0].trim().length() == 0) {
            JOptionPane.showMessageDialog(
                getDialog(), "Please enter all mandatory data.", "Data Missing",
                JOptionPane.ERROR_MESSAGE);
            return null;
        } else if (input[1].trim().length() == 0) {
            JOptionPane.showMessageDialog(
                getDialog(), "Please enter all mandatory data.", "Data Missing",
                JOptionPane.ERROR_MESSAGE);
            return null;
        } else {
            try {
                Integer.parseInt(input[1].trim());
            } catch (final NumberFormatException e) {
                JOptionPane.showMessageDialog(
                    getDialog(), "Please enter a valid line number.", "Line Number Invalid",
                    JOptionPane.ERROR_MESSAGE);
                return null;
            }
        }

        return input[0] + ":" + input[1];
    }
}
