package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Deoptimize all methods command
 */
public class DeoptimizeAllCommand extends Command {
		
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 */
	public DeoptimizeAllCommand(JvmMonConsole jvmMon) {
		// The non-null operation makes isSupported() ask the selected VMs for it. Output is
		// always printed locally.
		super(jvmMon, CommandType.VM_JIT_OPERATION, MonitorOperation.DEOPTIMIZE_ALL);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return "Deoptimizes all methods";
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
		return "deoptimizeall";
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#executeInternal(java.lang.String[])
	 */
	@Override
	protected boolean executeInternal(String[] args) throws IOException {
		// determine VMs
		MonitoredVm[] vms = getSelectedVms();
		if(vms == null) {
			return false;
		}		
		
		for(MonitoredVm vm  : vms) {
			if(vms.length > 1) {
				printVMHeader(vm);
			}
			
			// A null result throws in printLines and skips the VMs that follow.
			printLines(vm.deoptimizeAllMethods().result);
		}
		
		return true;
	}
}
