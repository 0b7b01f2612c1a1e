/*
 * Stops on-the-fly debugging in each VM the console has selected. It returns false without doing
 * anything when there is no selection, and true once every VM has been told to stop.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * This command stops an on-the-fly debugging running in a VM. 
 */
public class StopDebuggingCommand extends Command {
   
  /**
   * Creates the stop debugging command.
   * 
   * @param jvmMon
   *          the monitoring console.
   */
  public StopDebuggingCommand(final JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "Stops on-the-fly debugging";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "stop debugging";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    final Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    // VMs are stopped in turn, and an InvalidVmException or IOException from one VM ends the loop
    // and propagates, leaving later VMs untouched.
    for (final Vm vm : vms) {
      vm.stopDebug();
    }

    return true;
  }
}
