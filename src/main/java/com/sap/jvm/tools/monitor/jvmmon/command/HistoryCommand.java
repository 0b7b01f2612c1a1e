package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

/**
 * This command shows a history of the commands 
 * which are executed after the start of Jvmmon.
 */
public class HistoryCommand extends Command {
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public HistoryCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.JVMMON_OPERATION);
    }

    @Override
    public String getHelpText() {
        return "Shows a list of the commands executed";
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
        return "history";
    }

    @Override
    protected boolean executeInternal(String[] args) {
        System.out.println("History:");
        // An empty history prints only the header line.
        String[] history = jvmMon.getHistory();
        for (int i = 0; i < history.length; i++) {
            String element = history[i];
            // The printed number is the array index, starting at 0.
            System.out.println(JvmMonConsole.getPaddedNumber(i, 4) + ": " + element);
        }
        return true;
    }
}
