/*
 * Resets the malloc statistics counters of every selected VM by sending MALLOCSTAT_RESET with no
 * arguments and printing each reply. Each reply is headed by a VM header only when more than one
 * VM is selected. Help, detailed help and syntax all reduce to one fixed sentence or the opcode.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Enables clients to reset malloc statistics counters.
 */
public class MallocStatisticsResetCommand extends Command {

	public MallocStatisticsResetCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_MISC_OPERATION);
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Resets malloc statistics value";
	}

	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "mallocstat reset";
	}

	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();

		// A null selection ends the command with false, and nothing is sent to any VM.
		if (vms == null) {
			return false;
		}

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}

			printLines(vm.performOperation(MonitorOperation.MALLOCSTAT_RESET));
		}

		return true;
	}
}
