/*
 * Stops malloc statistics capture on every selected VM by sending MALLOCSTAT_STOPCAP with no
 * arguments. Each reply is printed, headed by a VM header only when more than one VM is selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Enables clients to stop malloc statistics capture.
 */
public class MallocStatisticsStopCaptureCommand extends Command {

	public MallocStatisticsStopCaptureCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_MISC_OPERATION);
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Stops malloc statistics capture";
	}

	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "mallocstat stopcap";
	}

	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();

		// A null selection returns false without contacting any VM.
		if (vms == null) {
			return false;
		}

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}

			printLines(vm.performOperation(MonitorOperation.MALLOCSTAT_STOPCAP));
		}

		return true;
	}
}
