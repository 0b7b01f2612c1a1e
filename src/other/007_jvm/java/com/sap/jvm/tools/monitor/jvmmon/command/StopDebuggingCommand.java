/*
 * Stops on-the-fly debugging on every selected VM and returns false only when none are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class StopDebuggingCommand extends Command {
  public StopDebuggingCommand(JvmMonConsole jvmMon) {
    super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "stops on the fly debugging";
  }

  @Override
  public String getDetailedHelpText() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "stop debugging";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();

    if (null == vms) {
      return false;
    }

    for (Vm vm : vms) {
      // Called once per VM in selection order.
      vm.stopDebug();
    }

    return true;
  }
}
