/*
 * Defines "print mallocstat", which asks each selected VM for its malloc statistics through
 * dumpMallocStatistic(false) and prints the result lines of the returned object. A header naming
 * the VM comes before each block only when more than one VM is selected, and a null selection
 * makes the command return false.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Prints the malloc statistics.
 *
 */
public class PrintMallocStatisticsCommand extends Command
{
  /**
   * Creates a new PrintMallocStatisticsCommand command.
   *
   */
  public PrintMallocStatisticsCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION);
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getHelpText() {
    return "Prints malloc statistics";
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "print mallocstat";
  }

  @Override
  protected boolean executeInternal(final String[] args) throws IOException
  {
    final MonitoredVm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (final MonitoredVm vm : vms)
    {
      if (vms.length > 1) {
        printVMHeader(vm);
      }

      printLines(vm.dumpMallocStatistic(false).result);
    }
    return true;
  }
}
