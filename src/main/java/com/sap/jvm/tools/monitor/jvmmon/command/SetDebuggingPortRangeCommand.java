/*
 * Sets the default debugging port range on every VM the console has selected, taking the bounds
 * from the fromPort and toPort arguments. The two arguments are registered in field initializers,
 * so the parser knows them once construction finishes. executeInternal then reads their parsed
 * values, checks them and gives each VM its own PortRange. Nothing is applied if no VMs are
 * selected or if the bounds fail the checks.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandIntegerArgument;

import java.io.IOException;

/**
 * This command sets the default debugging port range for debugging. A port range is specified by a
 * <em>fromPort</em> and a <em>toPort</em> parameter.
 */
public class SetDebuggingPortRangeCommand extends Command {

  /**
   * Defaults to -1, so an omitted bound is caught by the negative-value check rather than being
   * used as a port.
   */
  private CommandIntegerArgument fromPortArg = cmdArgs.addIntegerArgument("fromPort",
                                                                          false,
                                                                          -1);
  private CommandIntegerArgument toPortArg = cmdArgs.addIntegerArgument("toPort",
                                                                        false,
                                                                        -1);

  /**
   * Creates the set debugging port range command.
   * 
   * @param jvmMon
   *          the monitoring console.
   */
  public SetDebuggingPortRangeCommand(final JvmMonConsole jvmMon) {
    super(jvmMon, CommandType.VM_MISC_OPERATION);
  }

  @Override
  public String getHelpText() {
    return "Sets debugging port range of a VM";
  }

  @Override
  public String getDetailedHelpText() {
    return getHelpText();
  }

  @Override
  public String getSyntax() {
    return getOpcode() + " fromPort=<port> toPort=<port>";
  }

  @Override
  public String getOpcode() {
    return "set debugging port range";
  }

  @Override
  protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
    final Vm[] vms = getSelectedVms();
    if (vms == null) {
      return false;
    }

    int fromPort = this.fromPortArg.getValue();
    int toPort = this.toPortArg.getValue();

    // The checks run after VM selection, so with no VMs selected the method returns false without
    // validating the ports at all.
    if (fromPort < 0 || toPort < 0) {
      throw new IllegalArgumentException("The port range is not valid. Negative "
          + "values are not allowed.");
    }

    // Equal bounds pass, so 8000 to 8000 is a one-port range, while fromPort=8080 with toPort=8000
    // is rejected.
    if (fromPort > toPort) {
      throw new IllegalArgumentException("The port range is not valid. 'toPort' must be greater than "
          + "'fromPort." + "");
    }

    // Each VM gets a new PortRange built from the same two bounds.
    for (Vm vm : vms) {
      vm.setDefaultDebugPortRange(new PortRange(fromPort, toPort));
    }

    return true;
  }
}
