/*
 * Requests an on-stack-replacement compilation of a method at a given bytecode index on each
 * selected VM and prints each VM's result lines. The method argument must have the form
 * 'method@bci' and is split at the first '@'. The bci is checked to be a positive integer before
 * any VM is asked, so a malformed argument prints one error line and returns false without
 * contacting a VM.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * {@link Command} implementation for force OSR compile a specific method in a VM.
 * 
 * @see MonitoredVm#forceOsrCompile(String, int)
 */
public class ForceOSRCompileCommand extends Command {

    /**
     * Name of the method that shall be compiled.
     */
    private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, ".");

    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     */
    public ForceOSRCompileCommand(JvmMonConsole jvmMon) {
        super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.FORCE_OSR_COMPILE);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return "Forces osr compilation of the specified method";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
     */
    @Override
    public String getSyntax() {
        return getOpcode() + " method='method@bci'";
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
        return "osrcompile";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @SuppressWarnings("deprecation")
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        MonitoredVm[] vms = getSelectedVms();
        if (vms == null) {
            return false;
        }

        String methodString = flagsArg.getValue();
        methodString = methodString.trim();

        String bciString = "";
        // The split uses the first '@', so a method part containing another '@' leaves that '@' in
        // the bci text, which then fails the numeric parse.
        int indexOfAt = methodString.indexOf('@');
        if (indexOfAt == -1) {
            printLine("Required format 'method@bci' / no '@' character found");
            return false;
        } else {
            bciString = methodString.substring(indexOfAt + 1);
            
            if (bciString.length() == 0) {
                printLine("Required format 'method@bci' / no branch bci found");
                return false;
            }
            
            int bci;
            try {
                // Integer.valueOf parses the text after '@' without further trimming, so '@12'
                // gives 12 while '@ 12' or '@1x' ends in the numeric error.
                bci = Integer.valueOf(bciString);
            } catch (NumberFormatException e) {
                printLine("Required format 'method@bci' / bci branch must be numerical");
                return false;
            }
            
            // Zero and negative values are rejected, so the lowest accepted bci is 1.
            if (bci < 1) {
                printLine("Required format 'method@bci' / branch bci needs to be a positive integer");
                return false;
            }

            // Only the text before '@' is sent as the method, so 'Foo.bar()V@12' becomes method
            // 'Foo.bar()V' with bci 12. An empty method part, as in '@12', is passed on unchanged.
            methodString = methodString.substring(0, indexOfAt);
            
            for (MonitoredVm vm : vms) {
                if (vms.length > 1) {
                    printVMHeader(vm);
                }
                printLines(vm.forceOsrCompile(methodString, bci).result);
            }
        }

        return true;
    }
}
