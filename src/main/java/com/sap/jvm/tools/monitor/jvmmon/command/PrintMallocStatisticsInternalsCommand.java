/*
 * Prints the malloc statistics internals of every selected VM by sending GET_MALLOCSTAT_INTERNALS
 * with no arguments and printing the reply lines. A VM header separates the outputs only when more
 * than one VM is selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Enables clients to retrieve malloc statistics internals of a JVM.
 */
public class PrintMallocStatisticsInternalsCommand extends Command {

	public PrintMallocStatisticsInternalsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Prints internals for malloc statistics";
	}

	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "print mallocstat internals";
	}

	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();

		// A null selection ends the command with false, and no operation is sent to any VM.
		if (vms == null) {
			return false;
		}

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}
			printLines(vm.performOperation(MonitorOperation.GET_MALLOCSTAT_INTERNALS));
		}

		return true;
	}
}
