/*
 * Starts malloc statistics capture on every selected VM by sending MALLOCSTAT_STARTCAP with a
 * single string argument. Each VM's reply is printed, under a VM header when several VMs are
 * selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Enables clients to start malloc statistics capture.
 */
public class MallocStatisticsStartCaptureCommand extends Command {

	public MallocStatisticsStartCaptureCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_MISC_OPERATION);
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Starts malloc statistics capture";
	}

	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "mallocstat startcap";
	}

	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();

		if (vms == null) {
			return false;
		}

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}

			// Only the first raw argument is passed on and any further ones are dropped. With no
			// arguments an empty string is sent, and the same value goes to every VM.
			String arg = args.length > 0 ? args[0] : "";

			printLines(vm.performOperation(MonitorOperation.MALLOCSTAT_STARTCAP,
					arg));
		}

		return true;
	}
}
