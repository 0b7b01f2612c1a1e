/*
 * Prints or dumps information about the shared libraries loaded by each selected VM, and the
 * constructor flag fixes which one. For printing, each VM's lines go through Command.printLines,
 * with a header per VM when several are selected. For dumping, each VM writes its own dump and
 * nothing is printed here.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 *  Command object to print or dump informations about 
 *  shared libraries loaded by the VMs
 *  when presenting a list of commands by monitor clients
 *
 */
public class DllInformationCommand extends Command {

  /**
   * Only the print variant passes GET_DLL_INFO, so localOutput() later gives back this flag and
   * isSupported checks VM support only for printing.
   */
  public DllInformationCommand(JvmMonConsole jvmMon, boolean localOutput) {
    super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION 
    		                  : CommandType.VM_DUMP_OPERATION,
		  localOutput ? MonitorOperation.GET_DLL_INFO : null);
  }

  public String getHelpText() {
    return (localOutput() ? "Prints" : "Dumps") + 
           " information about the loaded shared libraries of a VM";
  }

  public String getSyntax() {
    return getOpcode();
  }

  public String getDetailedHelpText() {
    return getHelpText();
  }

  public String getOpcode() {
    return (localOutput() ? "print" : "dump") + " dll info";
  }

  protected boolean executeInternal(String[] args) 
                    throws InvalidVmException, IOException {
	Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (Vm vm : vms) {
      if (localOutput()) {
        if (vms.length > 1) {
          printVMHeader(vm);
        }
        // A null result makes printLines throw; execute reports the failure and any VMs left in
        // the loop are skipped.
        printLines(vm.getDllInformation());
      } else {
        vm.dumpDllInformation();
      }
    }

    return true;
  }

}
