/*
 * Prints or dumps information about symbols and interned strings for each selected VM. The
 * localOutput flag picks the command type and, for print only, the GET_SYMBOL_INFO monitor
 * operation. Print mode fetches lines limited by the num argument and writes them through
 * printLines, with a header per VM when several are selected. Dump mode asks each VM to write the
 * information itself.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandIntegerArgument;

import java.io.IOException;

public class SymbolInformationCommand extends Command {
  private CommandIntegerArgument maxNumberArg;

  public SymbolInformationCommand(JvmMonConsole jvmMon, boolean localOutput) {
    super(jvmMon,
        localOutput ? Command.CommandType.VM_PRINT_OPERATION : Command.CommandType.VM_DUMP_OPERATION,
        localOutput ? MonitorOperation.GET_SYMBOL_INFO : null);
    // Registered in both modes with default 10, but only print mode reads it, and the dump help
    // text omits it.
    maxNumberArg = cmdArgs.addIntegerArgument("num", true, 10);
  }

  @Override
  public String getHelpText() {
    return (localOutput() ? "prints" : "dumps") + " information about symbols and interned strings of a VM";
  }

  @Override
  public String getDetailedHelpText() {
    return getOpcode() + (localOutput() ? " [num=<maxNumberSymbols>]" : "");
  }

  @Override
  public String getOpcode() {
    return (localOutput() ? "print" : "dump") + " symbol info";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();

    if (null == vms) {
      return false;
    }
    for (Vm vm : vms) {
      if (localOutput()) {
        if (vms.length > 1) {
          printVMHeader(vm);
        }
        // Passed unchanged to getSymbolInfo. With no num given, 10 is used, the value the help
        // text calls maxNumberSymbols.
        int num = maxNumberArg.getValue();
        printLines(vm.getSymbolInfo(num));
      } else {
        vm.dumpSymbolInfo();
      }
    }
    return true;
  }
}
