/*
 * Crashes every selected VM, but only after the user at the console confirms by typing 1. With no
 * console input or any other answer, no VM is touched and the command reports failure.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

/**
 * Crash VM
 */
public class CrashVmCommand extends Command {
	
	/**
	 * Ctor
	 * @param jvmMon JVMMon console
	 */
	public CrashVmCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_MISC_OPERATION);
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon2.command.Command#getHelpText()
	 */
	@Override
	public String getHelpText() {
		return "Crashes a VM";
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
		return "crash vm";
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
		
		boolean crash = false;
		// Without console input the prompt is skipped, crash stays false and no VM is crashed.
		if(jvmMon.getInput() != null) {
			if(vms.length > 1) {
				System.out.print("Do you really want to crash all selected VMs (1 = yes, 0 = no)? => ");
			} else {
				System.out.print("Do you really want to crash the selected VM (1 = yes, 0 = no)? => ");
			}
			// Only the exact line "1" confirms; "yes", " 1" or end of input (null) all count as
			// no.
			crash = "1".equals(jvmMon.getInput().readLine());
		} 
		
		if(crash) {
			for(MonitoredVm vm : vms) {
				vm.crashVm();
			}
		}
		
		// Returning false on refusal makes execute() print "crash vm failed.".
		return crash;
	}
}
