package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 *  Command object to dump the heap of all selected VMs
 *  when presenting a list of commands by monitor clients
 *
 */
public class DumpHeapCommand extends Command {

  public DumpHeapCommand(JvmMonConsole jvmMon) {
	// There is no monitor operation, so isSupported() is always true, whatever the selected VMs
	// support.
	super(jvmMon, CommandType.VM_DUMP_OPERATION);
  }

  public String getHelpText() {
    return "Dumps the heap of a VM";
  }

  public String getSyntax() {
    return getOpcode();
  }

  public String getDetailedHelpText() {
    return getHelpText();
  }

  public String getOpcode() {
    return "dump heap";
  }

  protected boolean executeInternal(String[] args)
            throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    // VMs are dumped in selection order. An InvalidVmException from one VM stops the dumps of the
    // VMs after it.
    for (Vm vm : vms) {
      vm.dumpHeap();
    }

    return true;
  }

}
