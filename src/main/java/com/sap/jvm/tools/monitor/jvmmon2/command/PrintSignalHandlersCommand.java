/*
 * Defines "print signal handlers", which runs the legacy GET_SIGNAL_HANDLERS monitor operation on
 * each selected VM with no extra arguments and prints the returned lines. Each block gets a VM
 * header only when more than one VM is selected, and a null selection ends the command with false.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class PrintSignalHandlersCommand extends Command
{
  public PrintSignalHandlersCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION);
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getHelpText() {
    return "Prints currently active signal handlers";
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getOpcode() {
    return "print signal handlers";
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

      printLines(vm.performLegacyMonitorOperation(MonitorOperation.GET_SIGNAL_HANDLERS.getOperationID(), false).result);
    }
    return true;
  }
}
