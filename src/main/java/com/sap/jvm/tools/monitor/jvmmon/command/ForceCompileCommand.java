/*
 * Asks each selected VM's JIT to compile the methods whose name and signature contain the given
 * text. A '!' marks the job as blocking: it is stripped from the pattern and passed as a separate
 * flag, so the VM receives the pattern and the marker as two strings. The output returned by each
 * VM is printed, with a per-VM header when several VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * This command forces compilation of the specified method(s) if possible
 */
public class ForceCompileCommand extends Command {
    
    /**
     * Identifier of the method or a substring
     */
    private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, ".");
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public ForceCompileCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.FORCE_COMPILE);
    }

    @Override
    public String getHelpText() {
        return "Forces compilation of the specified method(s)";
    }

    @Override
    public String getSyntax() {
        return getOpcode() + " method=<part of method name>[!]";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText() + ".\n" + 
               "By <method_name> you specify a substring of the name and signature of\n" + 
               "the methods that get compiled.\n" +
               "Append '!' in order to execute a blocking compile job.\n\n" + 
               "Example:\n" +
               "  compile java.lang.Short.shortValue()S";
    }

    @Override
    public String getOpcode() {
        return "compile";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        String methodString = flagsArg.getValue();
        // Trimming removes surrounding whitespace before the marker is searched for.
        methodString = methodString.trim();
        String blocking = "";
        // Everything from the first '!' onward is dropped, not only the character itself: for
        // java.lang.Short.shortValue()S! the pattern becomes java.lang.Short.shortValue()S and
        // blocking becomes "!", and any text after the '!' is lost.
        int indexOfBlockingMarker = methodString.indexOf('!');
        if (indexOfBlockingMarker != -1) { 
	        blocking = "!";
            methodString = methodString.substring(0, indexOfBlockingMarker);    // Remove '!' from methodString
        }
        for (Vm vm : vms) {
            if (vms.length > 1) {
                printVMHeader(vm);
            }
            // The blocking flag is either the empty string or "!", and the same pattern without
            // the marker is sent to every VM.
            printLines(vm.performOperation(MonitorOperation.FORCE_COMPILE, methodString, blocking));
        }
        return true;
    }

}
