/*
 * Requests an OSR compilation of one method at a given bytecode index in each selected VM. The
 * single method argument must have the form method@bci. It is checked step by step, and each
 * failure prints a specific reason and returns false before any VM is contacted. On success the
 * name part and the bci text are sent as two separate strings to every selected VM, and the output
 * of each VM is printed.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * This command forces osr-compilation of the specified method
 * at the specified bci
 */
public class ForceOSRCompileCommand extends Command {
    
    /**
     * Identifier of the method or a substring
     */
    private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, ".");
    
    /**
     * Creates the command
     * 
     * @param jvmMon jvm monitor
     */
    public ForceOSRCompileCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.FORCE_OSR_COMPILE);
    }

    @Override
    public String getHelpText() {
        return "Forces osr compilation of the specified method";
    }

    @Override
    public String getSyntax() {
        return getOpcode() + " method='method@bci'";
    }

    @Override
    public String getDetailedHelpText() {
        return getHelpText();
    }

    @Override
    public String getOpcode() {
        return "osrcompile";
    }

    @Override
    protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
        Vm[] vms = getSelectedVms();
        if (vms == null) 
            return false;
        String methodString = flagsArg.getValue();
        methodString = methodString.trim();
        String bciString = "";
        final String FORMAT_ERROR = "Required format 'method@bci'";
        // Only the first '@' splits the input, so for foo@12 the name is foo and the bci text is
        // 12; a second '@' would end up in the bci text and fail the number check.
        int indexOfAt = methodString.indexOf('@');
        if(indexOfAt == -1){
            printLine(FORMAT_ERROR + " / no '@' character found");
            return false;
        }
        bciString = methodString.substring(indexOfAt + 1);
        // A trailing '@' with nothing after it leaves an empty bci string, which is rejected here
        // rather than by the parse below.
        if (bciString.length() == 0) {
            printLine(FORMAT_ERROR + " / no branch bci found");
            return false;            
        }
        int bci;
        try{
            // Integer.valueOf accepts a leading sign, so -5 parses and is then caught by the range
            // check instead.
            bci = Integer.valueOf(bciString);
        }catch(NumberFormatException e){
            printLine(FORMAT_ERROR + " / bci branch must be numerical");
            return false;
        }
        // Zero and negative values are refused; for foo@0 the message about a positive integer is
        // printed.
        if(bci < 1){
            printLine(FORMAT_ERROR + " / branch bci needs to be a positive integer");
            return false;            
        }
        
        methodString = methodString.substring(0, indexOfAt);    // Remove '@' and bci from methodString
        for (Vm vm : vms) {
            if (vms.length > 1) {
                printVMHeader(vm);
            }
            // The bci text is forwarded as typed, not the parsed int, so foo@007 sends 007.
            printLines(vm.performOperation(MonitorOperation.FORCE_OSR_COMPILE, methodString, bciString));
        }
        return true;
    }

}
