/*
 * Defines "print mallocstat internals", which calls dumpMallocStatisticInternals(false) on each
 * selected VM and prints the result lines it returns. Each block gets a VM header only when more
 * than one VM is selected, and a null selection makes the command return false without output.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Prints internal data for malloc statistics.
 *
 */
public class PrintMallocStatisticsInternalsCommand extends Command
{
  /**
   * Creates a new PrintMallocStatisticsInternalsCommand command.
   *
   * @param jvmMon                    the <code>JvmMonConsole</code> this command belongs to
   */
  public PrintMallocStatisticsInternalsCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION);
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getHelpText() {
    return "Prints internals for malloc statistics";
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "print mallocstat internals";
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

      // Same flow as "print mallocstat", but it reads the internals dump instead of the statistics
      // themselves.
      printLines(vm.dumpMallocStatisticInternals(false).result);
    }
    return true;
  }
}
