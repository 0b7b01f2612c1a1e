/*
 * Deoptimizes all compiled methods in each selected VM by running the DEOPTIMIZE_ALL monitor
 * operation, then prints the lines each VM returns. When more than one VM is selected, each VM's
 * output is headed by Command.printVMHeader.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 *  Command object to deoptimize all compiled methods 
 *  of all selected VMs when presenting a list of 
 *  commands by monitor clients
 *
 */
public class DeoptimizeAllCommand extends Command {

  public DeoptimizeAllCommand(JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.DEOPTIMIZE_ALL);
  }

  public String getHelpText() {
    return "Deoptimizes all methods";
  }

  public String getSyntax() {
    return getOpcode();
  }

  public String getDetailedHelpText() {
    return getHelpText();
  }

  public String getOpcode() {
    return "deoptimizeall";
  }

  protected boolean executeInternal(String[] args) 
                    throws InvalidVmException, IOException {

    Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (Vm vm : vms) {
      if (vms.length > 1) {
        printVMHeader(vm);
      }
      
      // A null result makes printLines throw; execute reports it, and any VMs left in the loop are
      // skipped.
      printLines(vm.performOperation(MonitorOperation.DEOPTIMIZE_ALL));
    }

    return true;
  }
}
