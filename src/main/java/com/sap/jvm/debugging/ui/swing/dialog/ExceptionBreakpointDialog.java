/*
 * Dialog for exception breakpoints: create builds three checkboxes, with caught and uncaught
 * locations selected and subclasses unselected, and passes them to the checkbox-dialog base class.
 * getBreakpoint turns the entered exception name plus three flags into a comma-separated spec.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

public final class ExceptionBreakpointDialog extends CheckboxBreakpointDialog {

    public static ExceptionBreakpointDialog create(
        final JFrame frame, final String title) {

        // create buttons and set default settings
        final JCheckBox caughtExceptionsButton = new JCheckBox("Caught locations");
        caughtExceptionsButton.setSelected(true);
        final JCheckBox uncaughtExceptionsButton = new JCheckBox("Uncaught locations");
        uncaughtExceptionsButton.setSelected(true);
        final JCheckBox exceptionsSubtypesButton = new JCheckBox("Subclasses of this exception");
        exceptionsSubtypesButton.setSelected(false);

        return new ExceptionBreakpointDialog(frame, title,
            caughtExceptionsButton, uncaughtExceptionsButton, exceptionsSubtypesButton);
    }

    private ExceptionBreakpointDialog(
        final JFrame frame, final String title, final JCheckBox... checkboxButtons) {

        super(frame, title, checkboxButtons);
    }

    /**
     * Fixes the input label to "Exception:".
     */
    public boolean show(final String message, final String defaultInput) {
        return show("Exception:", message, defaultInput);
    }

    /**
     * Reads the flags by position: first as caught, second as uncaught, third as subtypes. For
     * input java.io.IOException with true, true, false, the result is
     * java.io.IOException,notifyoncaught=true,notifyonuncaught=true,notifyonsubtypes=false.
     */
    @Override
    protected String getBreakpoint(final String input, final boolean... options) {
        return input + ",notifyoncaught=" + options[0]
            + ",notifyonuncaught=" + options[1]
            + ",notifyonsubtypes=" + options[2];
    }
}
