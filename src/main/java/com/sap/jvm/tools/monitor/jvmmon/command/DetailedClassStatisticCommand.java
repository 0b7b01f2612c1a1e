/*
 * Prints or dumps detailed class statistics of each selected VM, and the constructor flag fixes
 * which one. For printing, each VM returns lines that go through Command.printLines, with a VM
 * header when more than one is selected. For dumping, each VM writes its own dump and nothing is
 * printed here.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 *  Command object to print or dump detailed class statistics of 
 *  all selected VMs when presenting a list of commands by monitor clients
 *
 */
public class DetailedClassStatisticCommand extends Command {

  /**
   * Only the print variant passes a monitor operation, so localOutput() later gives back this flag
   * and isSupported checks VM support only for printing.
   */
  public DetailedClassStatisticCommand(JvmMonConsole jvmMon, boolean localOutput) {
    super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION 
    		                  : CommandType.VM_DUMP_OPERATION, 
		  localOutput ? MonitorOperation.GET_CLASS_STATISTIC : null);
  }

  public String getHelpText() {
    return (localOutput() ? "Prints" : "Dumps") + " detailed class statistics of a VM";
  }

  public String getSyntax() {
    return getOpcode();
  }

  public String getDetailedHelpText() {
    return getHelpText();
  }

  public String getOpcode() {
    return (localOutput() ? "print" : "dump") + " detailed class statistic";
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
        // A null list here makes printLines throw, and execute turns that into a failure message.
        printLines(vm.getDetailedClassStatistic());
      } else {
        vm.dumpDetailedClassStatistic();
      }
    }

    return true;
  }
  
}
