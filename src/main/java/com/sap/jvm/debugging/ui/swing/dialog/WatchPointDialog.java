/*
 * Asks for a watch point through the checkbox breakpoint dialog, with Access and Modification
 * checkboxes that start selected, and turns the input into a spec string carrying both notify
 * flags.
 */
package com.sap.jvm.debugging.ui.swing.dialog;

import javax.swing.JCheckBox;
import javax.swing.JFrame;

public final class WatchPointDialog extends CheckboxBreakpointDialog {

    public static WatchPointDialog create(JFrame frame, String title) {
        JCheckBox accessButton = new JCheckBox("Access");
        accessButton.setSelected(true);
        JCheckBox modificationButton = new JCheckBox("Modification");
        modificationButton.setSelected(true);

        return new WatchPointDialog(frame, title, accessButton, modificationButton);
    }

    private WatchPointDialog(JFrame frame, String title, JCheckBox... checkboxButtons) {
        super(frame, title, checkboxButtons);
    }

    public boolean show(String message, String defaultInput) {
        // Supplies the "Watch Point:" label as the first argument of the inherited three-argument
        // show.
        return show("Watch Point:", message, defaultInput);
    }

    @Override
    protected String getBreakpoint(String input, boolean... options) {
        // With input "Foo.x" and options {true, false}, this returns
        // "Foo.x,notifyonaccess=true,notifyonmodification=false".
        return input + ",notifyonaccess=" + options[0] + ",notifyonmodification=" + options[1];
    }
}
