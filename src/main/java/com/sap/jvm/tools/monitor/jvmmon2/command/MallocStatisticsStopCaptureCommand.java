/*
 * Defines the console command "mallocstat stopcap", which asks each selected VM to end malloc
 * statistics capture through MonitoredVm.stopMallocStatistic. It is registered as a miscellaneous
 * VM operation and prints nothing of its own except a per-VM header when more than one VM is
 * selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Stops the malloc statistics capture.
 *
 */
public class MallocStatisticsStopCaptureCommand extends Command
{
  /**
   * Creates a new MallocStatisticsStopCaptureCommand command.
   *
   */
  public MallocStatisticsStopCaptureCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getHelpText() {
    return "Stops malloc statistics capture";
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "mallocstat stopcap";
  }

  @Override
  protected boolean executeInternal(final String[] args) throws IOException
  {
    // Returns false without contacting any VM when getSelectedVms yields null.
    final MonitoredVm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (final MonitoredVm vm : vms)
    {
      if (vms.length > 1) {
        printVMHeader(vm);
      }

      vm.stopMallocStatistic();
    }
    return true;
  }
}
