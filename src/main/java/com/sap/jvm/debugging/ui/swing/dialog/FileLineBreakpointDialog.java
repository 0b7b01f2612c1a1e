/*
 * Line breakpoint dialog with a third text field whose value is appended to the file:line spec
 * only when the user changed it from the default given at the first show. It reuses
 * LineBreakpointDialog validation for the first two fields.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import javax.swing.JFrame;
import javax.swing.JTextField;

public final class FileLineBreakpointDialog extends LineBreakpointDialog {

    /**
     * Holds the defaults from the first show call only; later calls leave it unchanged, so
     * getBreakpoint always compares against those first defaults.
     */
    private String[] defaults;

    public static FileLineBreakpointDialog create(final JFrame frame, final String title) {
        return new FileLineBreakpointDialog(
            frame, title, new JTextField(30), new JTextField(30), new JTextField(30));
    }

    private FileLineBreakpointDialog(final JFrame frame, final String title, final JTextField... textFields) {
        super(frame, title, textFields);
    }

    @Override
    public boolean show(final String[] fieldLabels, final String message, final String[] defaultInputs) {
        if (this.defaults == null) {
            this.defaults = defaultInputs;
        }
        return super.show(fieldLabels, message, defaultInputs);
    }

    @Override
    protected String getBreakpoint(final String... input) {
        String breakpoint = super.getBreakpoint(input);
        if (breakpoint != null) {
            if (this.defaults != null) {
                // Example: if the first default of the last field is "0", then Foo.java, 12 and 5
                // give Foo.java:12:5, while keeping "0" or leaving the field blank gives
                // Foo.java:12.
                if (!input[input.length - 1].equals(this.defaults[this.defaults.length - 1])) {
                    if (!"".equals(input[input.length - 1].trim())) {
                        breakpoint += ":" + input[input.length - 1];
                    }
                }
            }
        }
        return breakpoint;
    }
}
