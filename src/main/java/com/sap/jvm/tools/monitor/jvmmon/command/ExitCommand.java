/*
 * Ends the whole monitor process with status zero; it acts on the console itself, not on any
 * monitored VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

/**
 * This command terminates jvmmon itself.
 */
public class ExitCommand extends Command {
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public ExitCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.JVMMON_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Exits Jvmmon";
    }

    @Override
    public String getSyntax() {
        return getOpcode();
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getOpcode() {
        return "exit";
    }

    @Override
    protected boolean executeInternal(String[] args) {
        // System.exit normally does not return, so the return below serves only to satisfy the
        // boolean signature.
        System.exit(0);
        return true;
    }
}
