/*
 * Line breakpoint dialog whose result marks the line as relative: it reuses LineBreakpointDialog
 * validation, then formats the two fields as first:+second.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import javax.swing.JFrame;
import javax.swing.JTextField;

public final class RelativeLineBreakpointDialog extends LineBreakpointDialog {

    public static RelativeLineBreakpointDialog create(
        final JFrame frame, final String title) {

        return new RelativeLineBreakpointDialog(
            frame, title, new JTextField(30), new JTextField(30));
    }

    private RelativeLineBreakpointDialog(final JFrame frame, final String title,
        final JTextField... textFields) {

        super(frame, title, textFields);
    }

    @Override
    protected String getBreakpoint(final String... input) {
        // Example: Foo.java and 3 give Foo.java:+3, while invalid input yields null and keeps the
        // dialog open.
        return super.getBreakpoint(input) != null ?input[0] + ":+" + input[1] : null;
    }
}
