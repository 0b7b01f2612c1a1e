/*
 * Defines "print system properties", which runs the legacy GET_SYSTEM_PROPERTIES operation on each
 * selected VM with no extra arguments and prints the returned lines. Each block gets a VM header
 * only when several VMs are selected, and a null selection ends the command with false.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class PrintSystemPropertiesCommand extends Command
{
  public PrintSystemPropertiesCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION);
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
  public String getHelpText() {
    return "Prints VM system properties";
  }

  @Override
  public String getOpcode() {
    return "print system properties";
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

      // Unlike the other print commands here, this one uses the printLines overload that takes an
      // extra flag, and passes true.
      printLines(vm.performLegacyMonitorOperation(MonitorOperation.GET_SYSTEM_PROPERTIES.getOperationID(), false).result, true);
    }
    return true;
  }
}
