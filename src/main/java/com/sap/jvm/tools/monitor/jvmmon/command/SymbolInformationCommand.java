package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;
import java.util.List;

/**
 * This command lets the VM dump the symbol and interned strings information or prints the
 * information locally.
 */
public class SymbolInformationCommand extends Command {
  /**
   * Defaults to 10 and is read only on the local print path; dumping ignores it.
   */
  private CommandIntegerArgument maxNumberArg = cmdArgs.addIntegerArgument("num", true, 10);

  /**
   * Creates the dump/print symbol information command.
   * 
   * @param jvmMon
   *          the specific monitor to use.
   * @param localOutput
   *          whether the output of this command goes to jvmmon's output.
   */
  public SymbolInformationCommand(final JvmMonConsole jvmMon, final boolean localOutput) {
    super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION,
                  localOutput ? MonitorOperation.GET_SYMBOL_INFO : null);
  }

  @Override
  public String getHelpText() {
    return (localOutput() ? "Prints" : "Dumps")
        + " information about symbols and interned strings of a VM";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getSyntax() {
    // Only the print variant lists num, since dumpSymbolInfo takes no limit.
    return getOpcode() + (localOutput() ? " [num=<maxNumberSymbols>]" : "");
  }

  @Override
  public String getOpcode() {
    return (localOutput() ? "print" : "dump") + " symbol info";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    final Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    for (final Vm vm : vms) {
      if (localOutput()) {
        // Headers appear only with several VMs, so single-VM output is unlabeled.
        if (vms.length > 1) {
          printVMHeader(vm);
        }
        // The same limit is passed to every selected VM.
        final int num = this.maxNumberArg.getValue();
        final List<String> symInfoLines = vm.getSymbolInfo(num);
        printLines(symInfoLines);
      } else {
        // The VM writes the symbol information itself; nothing comes back to jvmmon's output.
        vm.dumpSymbolInfo();
      }
    }

    return true;
  }
}
