/*
 * Ends the whole jvmmon process with status 0 when the quit command is executed.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

public class QuitCommand extends Command {

    public QuitCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.JVMMON_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Quits Jvmmon";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getOpcode() {
        return "quit";
    }

    @Override
    protected boolean executeInternal(String[] args) {
        // System.exit does not return, so the return below only satisfies the compiler.
        System.exit(0);
        return true;
    }
}
