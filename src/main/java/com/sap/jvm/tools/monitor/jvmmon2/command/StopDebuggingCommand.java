/*
 * Closes the debug port on each selected VM, like the start debugging command but with no
 * arguments. A null selection returns false before any VM is touched.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;

import java.io.IOException;

public class StopDebuggingCommand extends Command {

	public StopDebuggingCommand(JvmMonConsole jvmMon) {
		super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "Stops on-the-fly debugging";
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
		return "stop debugging";
	}

	@Override
	protected boolean executeInternal(String[] args) throws IOException {

		MonitoredVm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		// closeDebugPort is called once per VM in array order, and success is reported only after
		// all of the calls return.
		for (MonitoredVm vm : vms) {
			vm.closeDebugPort();
		}

		return true;
	}

}
