package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

/**
 * Display VMs command
 */
public class DisplayVmsCommand extends Command {
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 */
	public DisplayVmsCommand(JvmMonConsole jvmMon) {
		// With no MonitorOperation, isSupported() is always true for this command.
		super(jvmMon, CommandType.VM_CLUSTER_OPERATION);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return "Displays the VMs in the cluster";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getSyntax()
	 */
	@Override
	public String getSyntax() {
		return getOpcode();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getDetailedHelpText()
	 */
	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getOpcode()
	 */
	@Override
	public String getOpcode() {
		return "display vms";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
	 */
	@Override
	protected boolean executeInternal(String[] args) {				
		// list VMs
		jvmMon.listClusterVMs(jvmMon.getClusterConnection());
		
		// There is no selection check here, so this returns true even when no VM is selected.
		return true;
	}
}
