/*
 * Validates a fromPort/toPort pair and applies it as the default debugging port range of every
 * selected VM. Both ports are checked before any VM is changed, so invalid input leaves all VMs
 * untouched. Returns false when no VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandIntegerArgument;

import java.io.IOException;

public class SetDebuggingPortRangeCommand extends Command {

  /**
   * These are field initializers, so they run after the superclass constructor has returned and
   * cmdArgs exists. The -1 default makes a missing port fail the negative check below.
   */
  private CommandIntegerArgument fromPortArg = cmdArgs.addIntegerArgument("fromPort", false, -1);
  private CommandIntegerArgument toPortArg = cmdArgs.addIntegerArgument("toPort", false, -1);

  public SetDebuggingPortRangeCommand(JvmMonConsole jvmMon) {
    super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "sets debugging port range of a VM";
  }

  @Override
  public String getDetailedHelpText() {
    return getOpcode() + " fromPort=<port> toPort=<port>";
  }

  @Override
  public String getOpcode() {
    return "set debugging port range";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    Vm[] vms = getSelectedVms();

    if (null == vms) {
      return false;
    }

    int fromPort = fromPortArg.getValue();
    int toPort   = toPortArg.getValue();

    // For example, fromPort=8000 toPort=8000 passes as a one-port range, while fromPort=9000
    // toPort=8000 throws before any VM is touched.
    if (fromPort < 0 || toPort < 0) {
      throw new IllegalArgumentException("The port range is not valid. Negative values are not allowed.");
    } else if (fromPort > toPort) {
      throw new IllegalArgumentException("The port range is not valid. 'toPort' must be greater than 'fromPort.");
    }
    
    for (Vm vm : vms) {
      // Each VM receives its own PortRange object built from the same validated values.
      vm.setDefaultDebugPortRange(new PortRange(fromPort, toPort));
    }

    return true;
  }
}
