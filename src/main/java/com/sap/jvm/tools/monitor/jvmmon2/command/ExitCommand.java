package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

/**
 * {@link Command} implementation for exiting jvmmon.
 */
public class ExitCommand extends Command {
    
    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public ExitCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.JVMMON_OPERATION);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Exits Jvmmon";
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
        return "exit";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @Override
    protected boolean executeInternal(String[] args) {
        // Ends this console's own JVM with status 0, not the monitored VMs; "exit vm" is the
        // command for those.
        System.exit(0);
        // Required by the boolean return type; System.exit does not return normally.
        return true;
    }
}
