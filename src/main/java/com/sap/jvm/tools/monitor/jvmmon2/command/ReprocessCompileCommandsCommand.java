/*
 * Asks each selected VM to reread its compile command file through the legacy monitor operation
 * call. Prints the result lines that each VM returns, with a VM header when more than one VM is
 * selected. Returns false when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class ReprocessCompileCommandsCommand extends Command {

    public ReprocessCompileCommandsCommand(JvmMonConsole jvmMon) {
        // The same MonitorOperation is given to the base class here and, by its id, to the VM call
        // below, so the two must be kept in step.
        super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.REREAD_COMMAND_FILE);
    }

    @Override
    public String getHelpText() {
        return "Reprocess the compile command file";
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
        return "reread_cmd_file";
    }

    @Override
    protected boolean executeInternal(String[] args) throws IOException {

        MonitoredVm[] vms = getSelectedVms();

        if (vms == null) {
            return false;
        }

        for (MonitoredVm vm:vms)
        {

          if (vms.length > 1) {
              this.printVMHeader(vm);
          }
         
          // The result lines are printed in the order the VM returns them.
          this.printLines(vm.performLegacyMonitorOperation(MonitorOperation.REREAD_COMMAND_FILE.getOperationID(), false).result);
        }
        
        return true;
    }
}
