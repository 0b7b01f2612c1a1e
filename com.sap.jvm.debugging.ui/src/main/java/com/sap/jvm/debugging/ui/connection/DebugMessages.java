/*
 * Supplies five message strings for hot code replace errors as public static fields, which the
 * static initializer sets once. The initializer first tries to copy the matching entries by
 * reflection from the Eclipse JDT debug UI message class. It then assigns all five fields from
 * fixed English texts through I18n._s, so the reflected values are always replaced.
 */
package com.sap.jvm.debugging.ui.connection;

import com.sap.jvm.profiling.i18n.I18n;

import java.lang.reflect.Field;

class DebugMessages
{
    // NLS Messages

    public static String The_target_VM_does_not_support_hot_code_replace_1;

    public static String do_not_show_error;

    public static String do_not_show_error_hot_code;

    public static String Hot_code_replace_failed_1;

    public static String was_unable_to_replace_the_running_code_with_the_code_in_the_workspace__2;

    static
    {
        // Read the translatable Strings via reflection
        try
        {
            // If the JDT class or any of its fields is absent, the exception skips the remaining
            // reflective reads and is swallowed. This leaves no field unset, because every field
            // is assigned again below.
            Class<?> DebugUIMessagesClass = Class.forName("org.eclipse.jdt.internal.debug.ui.DebugUIMessages");

            Field msg;
            msg = DebugUIMessagesClass.getField("JDIDebugUIPlugin_The_target_VM_does_not_support_hot_code_replace_1");
            The_target_VM_does_not_support_hot_code_replace_1 = (String)( msg.get(null));
            msg = DebugUIMessagesClass.getField("JDIDebugUIPlugin_1");
            do_not_show_error = (String)( msg.get(null));
            msg = DebugUIMessagesClass.getField("JDIDebugUIPlugin_3");
            do_not_show_error_hot_code = (String)( msg.get(null));
            msg = DebugUIMessagesClass.getField("JDIDebugUIPlugin_Hot_code_replace_failed_1");
            Hot_code_replace_failed_1 = (String)( msg.get(null));
            msg = DebugUIMessagesClass.getField("JDIDebugUIPlugin__0__was_unable_to_replace_the_running_code_with_the_code_in_the_workspace__2");
            was_unable_to_replace_the_running_code_with_the_code_in_the_workspace__2 = (String)( msg.get(null));
        }
        catch (Exception e)
        {
            // ignore - handled below
        }
        // Always use the English translation of the messages.
        The_target_VM_does_not_support_hot_code_replace_1 = I18n._s("The target VM does not support hot code replace");
        do_not_show_error = I18n._s("Do not show error when hot code replace is not supported");
        do_not_show_error_hot_code = I18n._s("Do not show error when hot code replace fails");
        Hot_code_replace_failed_1 = I18n._s("Hot Code Replace Failed");
        // The {0} and {1} placeholders stand for the target VM and the launch, and whoever formats
        // this text must fill them.
        was_unable_to_replace_the_running_code_with_the_code_in_the_workspace__2 = I18n.
            _s("Some code changes cannot be hot swapped into a running virtual machine, such as changing method names or introducing errors into running code.\n\n" +
                "The current target virtual machine [{0}] from launch [{1}] was unable to replace the running code with the code in the workspace.\n\n" +
                "It is safe to continue running the application, but you may notice discrepancies when debugging this application.");
    }
}
