/*
 * Stops command line profiling on every VM returned by getSelectedVms and takes no arguments. A
 * null selection ends the command with false before any VM is touched.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class StopCommandLineProfilingCommand extends Command {

	public StopCommandLineProfilingCommand(JvmMonConsole jvmMon) {
		super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "Stops command line profiling of a VM";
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
		return "stop command line profiling";
	}

	@Override
	protected boolean executeInternal(String[] args) throws IOException {

		MonitoredVm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		// VMs are handled in array order, so an exception from one leaves the later VMs untouched.
		for (MonitoredVm vm : vms) {
			vm.stopCommandLineProfiling();
		}

		return true;
	}

}
