/*
 * Prints or dumps the stacks of all threads for each selected VM. The localOutput flag picks the
 * command type and, for print only, the GET_STACK_TRACE monitor operation passed to the
 * superclass. In print mode the stack text is fetched and written through printLines. In dump mode
 * each VM is asked to write its own stack dump.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class StackTraceCommand extends Command {
  public StackTraceCommand(JvmMonConsole jvmMon, boolean localOutput) {
    super(jvmMon,
          localOutput ? Command.CommandType.VM_PRINT_OPERATION : Command.CommandType.VM_DUMP_OPERATION,
                        localOutput ? MonitorOperation.GET_STACK_TRACE : null);
    }
  
  @Override
  public String getHelpText() {
    return (localOutput() ? "prints" : "dumps") + " the stacks of all threads in a VM";
  }
  
  @Override
  public String getDetailedHelpText() {
    return getOpcode();
  }
  
  @Override
  public String getOpcode() {
    return (localOutput() ? "print" : "dump") + " stacktrace";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();

    if (null == vms) {
      return false;
    }
    for (Vm vm : vms) {
      if (localOutput()) {
        // A header appears only when several VMs are selected, so single-VM output is the bare
        // stack lines.
        if (vms.length > 1) {
          printVMHeader(vm);
        }
        printLines(vm.getStackDump());
      } else {
        vm.printStackDump();
      }
    }
    return true;
  }
}
