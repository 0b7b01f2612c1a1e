/*
 * Prints malloc statistics for every selected VM by sending GET_MALLOCSTAT with no arguments and
 * printing the returned lines. Each VM's output is preceded by a header only when more than one VM
 * is selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Enables clients to retrieve malloc statistics of a JVM.
 */
public class PrintMallocStatisticsCommand extends Command {

	public PrintMallocStatisticsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Prints malloc statistics";
	}

	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "print mallocstat";
	}

	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();

		// A null selection ends the command with false before any VM is asked.
		if (vms == null) {
			return false;
		}

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}

			printLines(vm.performOperation(MonitorOperation.GET_MALLOCSTAT));
		}

		return true;
	}
}
