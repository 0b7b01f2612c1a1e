/*
 * Forces JIT compilation of the methods matched by the method argument on each selected VM and
 * prints the result lines each VM returns. The argument is trimmed, and a '!' marker is split off
 * to request a blocking compile. The same name and flag are then sent to every VM, with a VM
 * header printed before each result only when more than one VM is selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * {@link Command} implementation for force compilation of a specific method in a VM.
 * 
 * @see MonitoredVm#forceCompile(String, boolean, boolean)
 */
public class ForceCompileCommand extends Command {
    
    /**
     * Name of the method that shall be compiled.
     */
    private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, ".");

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public ForceCompileCommand(JvmMonConsole jvmMon) {
        // Places the command in the JIT operation group and ties it to the FORCE_COMPILE monitor
        // operation.
        super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.FORCE_COMPILE);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Forces compilation of the specified method(s)";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
     */
    @Override
    public String getSyntax() {
        return getOpcode() + " method=<part of method name>[!]";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
     */
    @Override
    public String getDetailedHelpText() {
        return getHelpText() + ".\n"
                + "By <method_name> you specify a substring of the name and signature of\n"
                + "the methods that get compiled.\n"
                + "Append '!' in order to execute a blocking compile job.\n\n"
                + "Example:\n"
                + "  compile java.lang.Short.shortValue()S";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
     */
    @Override
    public String getOpcode() {
        return "compile";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @SuppressWarnings("deprecation")
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        MonitoredVm[] vms = getSelectedVms();
        // Without a VM selection the command returns false before it reads the method argument.
        if (vms == null) {
            return false;
        }

        String methodString = flagsArg.getValue();
        // Trimming runs before the '!' search, so only whitespace around the whole argument is
        // dropped.
        methodString = methodString.trim();

        boolean blocking = false;
        // Everything from the first '!' on is cut off and only sets the blocking flag. For
        // example, 'java.lang.Short.shortValue()S!' sends 'java.lang.Short.shortValue()S' with
        // blocking true, while 'foo !' sends 'foo ' with its space, because the text is not
        // trimmed again.
        int indexOfBlockingMarker = methodString.indexOf('!');
        if (indexOfBlockingMarker != -1) {
            blocking = true;
            methodString = methodString.substring(0, indexOfBlockingMarker);
        }
        for (MonitoredVm vm : vms) {
            if (vms.length > 1) {
                printVMHeader(vm);
            }
            printLines(vm.forceCompile(methodString, blocking, true).result);
        }
        return true;
    }
}
