/*
 * Starts on-the-fly debugging on every selected VM with the SUSPEND_ALL policy. Returns false only
 * when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class StartDebuggingCommand extends Command {
  public StartDebuggingCommand(JvmMonConsole jvmMon) {
    super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
  }
  
  @Override
  public String getHelpText() {
    return "starts on the fly debugging";
  }
  
  @Override
  public String getDetailedHelpText() {
    return getOpcode();
  }
  
  @Override
  public String getOpcode() {
    return "start debugging";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();

    if (null == vms) {
      return false;
    }
    
    for (Vm vm : vms) {
      // The policy is fixed here, and the command takes no argument to change it.
      vm.startDebug(SuspendPolicy.SUSPEND_ALL);
    }
    
    return true;
  }
}
