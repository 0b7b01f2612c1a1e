/*
 * Defines the console command "mallocstat reset", which asks each selected VM to reset its malloc
 * statistics through MonitoredVm.resetMallocStatistic. It is registered as a miscellaneous VM
 * operation and prints nothing of its own except a per-VM header when more than one VM is
 * selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Resets the malloc statistics.
 *
 */
public class MallocStatisticsResetCommand extends Command
{
  /**
   * Creates a new MallocStatisticsResetCommand command.
   *
   */
  public MallocStatisticsResetCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getHelpText() {
    return "Resets malloc statistics value";
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "mallocstat reset";
  }

  @Override
  protected boolean executeInternal(final String[] args) throws IOException
  {
    // Returns false without touching any VM when getSelectedVms yields null.
    final MonitoredVm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (final MonitoredVm vm : vms)
    {
      if (vms.length > 1) {
        printVMHeader(vm);
      }

      vm.resetMallocStatistic();
    }
    return true;
  }
}
