package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

/**
 *  Command object to print information about existing JVMs
 *  when presenting a list of commands by monitor clients
 *
 */
public class DisplayVmsCommand extends Command {
  
  public DisplayVmsCommand(JvmMonConsole jvmMon) {
	// There is no monitor operation, so isSupported() is always true, even with no VM selected.
	super(jvmMon, CommandType.VM_CLUSTER_OPERATION);
  }

  public String getHelpText() {
    return "Displays the VMs in the cluster";
  }

  public String getSyntax() {
    return getOpcode();
  }

  public String getDetailedHelpText() {
    return getHelpText();
  }

  public String getOpcode() {
    return "display vms";
  }

  /**
   * Ignores the selection and the arguments and always returns true, so it works with no VM
   * selected.
   */
  protected boolean executeInternal(String[] args) {
    jvmMon.listClusterVMs(jvmMon.getClusterConnection());
    return true;
  }

}
