package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * {@link Command} implementation for dumping or printing the hs-err info of a VM.
 * 
 * @see MonitoredVm#dumpHsInfo(boolean)
 */
public class HsErrInfoCommand extends Command {
    
    /**
     * Constructor.
     * 
     * @param jvmMon the {@link JvmMonConsole} this {@link Command} was added to
     * @param localOutput if <code>true</code>, the hs-errinfo file will be printed to the local StdOut
     */
    public HsErrInfoCommand(JvmMonConsole jvmMon, boolean localOutput) {
        // localOutput sets both the help section and the operation: printing registers
        // GET_HS_ERROR_INFO, while dumping passes null.
        super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION,
                localOutput ? MonitorOperation.GET_HS_ERROR_INFO : null);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
     */
    @Override
    public String getHelpText() {
        return (localOutput() ? "Prints" : "Dumps") + " the hs-err-info of a VM";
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
        // The opcode follows the same flag, giving two separate commands, "print hs_err_info" and
        // "dump hs_err_info".
        return (localOutput() ? "print" : "dump") + " hs_err_info";
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
     */
    @Override
    protected boolean executeInternal(String[] args) throws IOException {
        // A null selection returns false before any VM is asked for its info.
        MonitoredVm[] vms = getSelectedVms();
        if (vms == null) {
            return false;
        }
        for (MonitoredVm vm : vms) {
            if (localOutput()) {
                if (vms.length > 1) {
                    printVMHeader(vm);
                }
                // In print mode the VM's own message is suppressed and the returned lines are
                // printed here, with a header only when several VMs are selected.
                printLines(vm.dumpHsInfo(false /* print message */).result);
            } else {
                // In dump mode the result is ignored and the VM prints its message itself.
                vm.dumpHsInfo(true /* print message */);
            }
        }
        return true;
    }
}
