package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.List;

/**
 * This class represents the command for a stack trace dump.
 * <p>
 * With local output, the stack traces are printed to the output of jvmmon. Otherwise the VM is
 * asked to dump its stack traces itself.
 */
public class StackTraceCommand extends Command {

  /**
   * Creates the stack trace dump command.
   * 
   * @param jvmMon
   *          the specific monitor to use.
   * @param localOutput
   *          whether the output of this command goes to jvmmon's output.
   */
  public StackTraceCommand(final JvmMonConsole jvmMon, final boolean localOutput) {
    // Local output prints through jvmmon and carries GET_STACK_TRACE; the dump variant passes null
    // and lets the VM write the dump.
    super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION,
                  localOutput ? MonitorOperation.GET_STACK_TRACE : null);
  }

  @Override
  public String getHelpText() {
    return (localOutput() ? "Prints" : "Dumps") + " the stacks of all threads in a VM";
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
    return (localOutput() ? "print" : "dump") + " stacktrace";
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
        
        final List<String> stackDumpLines = vm.getStackDump();
        printLines(stackDumpLines);
      } else {
        // The VM writes the dump itself; nothing comes back to jvmmon's output.
        vm.printStackDump();
      }
    }
    
    return true;
  }
}
