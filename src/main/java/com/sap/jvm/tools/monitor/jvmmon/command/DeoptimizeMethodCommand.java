/*
 * Deoptimizes the activations of compiled methods matching a given method string in each selected
 * VM. The "method" argument is trimmed and passed with the DEOPTIMIZE_METHOD monitor operation,
 * and the lines each VM returns are printed, with a header per VM when several are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 *  Command object to deoptimize the activations of those 
 *  compiled methods that match a this method's argument
 *
 */
public class DeoptimizeMethodCommand extends Command {
  
  /**
   * Registered from a field initializer, which runs after the Command constructor has created
   * cmdArgs and before this constructor's body.
   */
  private CommandStringArgument flagsArg = cmdArgs.addStringArgument("method", false, "."); 

  public DeoptimizeMethodCommand(JvmMonConsole jvmMon) {
	super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.DEOPTIMIZE_METHOD);
  }

  public String getHelpText() {
    return "Deoptimizes all activations of the specified method(s)";
  }

  public String getSyntax() {
    return getOpcode() + " method=<part of method name>";
  }

  public String getDetailedHelpText() {
    return getHelpText();
  }

  public String getOpcode() {
    return "deoptimize";
  }

  protected boolean executeInternal(String[] args) 
                    throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    String methodString = flagsArg.getValue();
    // Only surrounding blanks are removed; the string is otherwise passed to each VM as typed, so
    // matching is left to the VM.
    methodString  = methodString.trim();

    for (Vm vm : vms) {
      if (vms.length > 1) {
        printVMHeader(vm);
      }

      // A null result makes printLines throw, and execute turns that into a "deoptimize failed"
      // message.
      printLines(vm.performOperation(MonitorOperation.DEOPTIMIZE_METHOD, methodString));
    }
    return true;
  }
}
