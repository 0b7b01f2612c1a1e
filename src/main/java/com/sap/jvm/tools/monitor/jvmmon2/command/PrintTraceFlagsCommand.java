/*
 * Defines "print trace flags", which fetches each selected VM's trace flag specs, keeps only those
 * marked enabled and prints one "Active trace flag" line for each, using the flag's string form. A
 * per-VM count of enabled flags decides whether a fallback message follows the list.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintTraceFlagsCommand extends Command
{
  public PrintTraceFlagsCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "Prints the active trace flags of a VM";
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
    return "print trace flags";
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

      // The count starts at zero for every VM, so a VM with no enabled flags still gets its own
      // "No active trace flag" message.
      int enabled = 0;
      final MonitoredVm.TraceFlagSpec[] traceFlagsSet = vm.getTraceFlags();
      final ArrayList<String> lines = new ArrayList<String>();

      for (final MonitoredVm.TraceFlagSpec flag : traceFlagsSet)
      {
        if (flag.enabled)
        {
          lines.add("Active trace flag " + flag);
          enabled++;
        }
      }
      printLines(lines);

      // The message is written with System.out.println instead of printLines, after printLines has
      // been given the empty list.
      if (enabled == 0)
      {
        System.out.println("No active trace flag");
      }
    }
    return true;
  }
}
