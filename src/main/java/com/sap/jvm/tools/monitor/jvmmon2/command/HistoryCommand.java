package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

/**
 * {@link Command} implementation for printing the interactive history.
 */
public class HistoryCommand extends Command {

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public HistoryCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.JVMMON_OPERATION);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Shows a list of the commands executed";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
     */
    @Override
    public String getSyntax() {
        return getOpcode();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
     */
    @Override
    public String getOpcode() {
        return "history";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @Override
    protected boolean executeInternal(String[] args) {
        System.out.println("History:");
        // Entries are printed in the order getHistory returns them.
        String[] history = jvmMon.getHistory();
        for (int i = 0; i < history.length; i++) {
            String element = history[i];
            // Numbered from 0, with the index padded through getPaddedNumber(i, 4).
            System.out.println(JvmMonConsole.getPaddedNumber(i, 4) + ": " + element);
        }
        return true;
    }
}
