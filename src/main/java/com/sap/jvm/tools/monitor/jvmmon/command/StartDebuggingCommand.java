/*
 * Starts debugging on every selected VM, choosing local or regular debugging and a suspend policy
 * from two optional true/false arguments. Both arguments are registered in the constructor with
 * the string "false" as their default. executeInternal turns them into booleans before looping, so
 * every selected VM gets the same mode and the same policy.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * This command starts on-the-fly debugging for a VM. The user can specify whether local debugging
 * is started and whether all threads of the VM are suspended.
 */
public class StartDebuggingCommand extends Command {
  private final CommandStringArgument localArg;
  private final CommandStringArgument suspendArg;

  /**
   * Creates the start debugging command.
   * 
   * @param jvmMon
   *          the monitoring console.
   */
  public StartDebuggingCommand(final JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);

    // Stored as a string, and Boolean.parseBoolean later treats only "true", in any letter case,
    // as true, so a value like "yes" counts as false.
    this.localArg = this.cmdArgs.addStringArgument("local",
                                                   true,
                                                   String.valueOf(false));
    this.suspendArg = this.cmdArgs.addStringArgument("suspend",
                                                     true,
                                                     String.valueOf(false));
  }

  @Override
  public String getHelpText() {
    return "Starts on-the-fly debugging";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText() + ".\n" + "The debugging port range can be set using the\n"
        + "'set debugging port range' command.\n"
        + "The default port range is [8000-8080].";
  }

  @Override
  public String getSyntax() {
    return getOpcode() + " [local=<true|false>] [suspend=<true|false>]";
  }

  @Override
  public String getOpcode() {
    return "start debugging";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    final Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    // suspend=true maps to SUSPEND_ALL, and anything else, including the default, maps to
    // SUSPEND_NONE.
    final SuspendPolicy suspendPolicy = (Boolean.parseBoolean(this.suspendArg.getValue())) 
                                          ? SuspendPolicy.SUSPEND_ALL
                                          : SuspendPolicy.SUSPEND_NONE;

    // The local flag picks one of two loops, so the selected VMs never get a mix of local and
    // regular debugging.
    if (Boolean.parseBoolean(this.localArg.getValue())) {
      for (final Vm vm : vms) {
        vm.startLocalDebug(suspendPolicy);
      }
    } else {
      for (final Vm vm : vms) {
        vm.startDebug(suspendPolicy);
      }
    }

    return true;
  }
}
