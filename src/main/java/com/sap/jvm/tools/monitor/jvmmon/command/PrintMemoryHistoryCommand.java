/*
 * Prints the memory history of every selected VM by sending GET_MEMHIST with no arguments and
 * printing the reply lines. A header precedes each VM's output only when more than one VM is
 * selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Enables clients to retrieve memory history of a JVM.
 */
public class PrintMemoryHistoryCommand extends Command {

	public PrintMemoryHistoryCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Prints memory history";
	}

	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "print memhist";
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

			printLines(vm.performOperation(MonitorOperation.GET_MEMHIST));
		}

		return true;
	}
}
