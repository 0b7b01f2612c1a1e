/*
 * Defines "print debugging information", which reads the debug-on-demand fields from each selected
 * VM's board wrapper and prints them as a small block per VM. The lines for a VM are gathered in a
 * list and printed together, with a VM header before them only when several VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintDebuggingInformationCommand extends Command
{
  public PrintDebuggingInformationCommand(final JvmMonConsole jvmMon)
  {
    super(jvmMon, CommandType.VM_PRINT_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "Prints information about the debugging state of a VM";
  }

  @Override
  public String getSyntax() {
    return getOpcode();
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getOpcode() {
    return "print debugging information";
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

      // A new list is made for each VM so the blocks stay separate; the labels are padded so their
      // colons line up.
      final ArrayList<String> lines = new ArrayList<String>();
      final BoardWrapper board = vm.getBoard();

      lines.add("State : " + board.getDebugOnDemandState().getDescription());
      lines.add("Port  : " + board.getDebugPort());
      lines.add("Client: " + board.getDebugClient());
      // Exactly one of the two access lines is added, chosen by isDebugLocalOnly, so every block
      // has four lines.
      if (board.isDebugLocalOnly())
        lines.add("Only locally accessible");
      else
        lines.add("Globally accessible");
      printLines(lines);
    }

    return true;
  }
}
