/*
 * Prints the currently active signal handlers of every selected VM by sending GET_SIGNAL_HANDLERS
 * with no arguments and printing the returned lines. A VM header precedes each output only when
 * more than one VM is selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Enables clients to print signal handlers currently active for a JVM.
 */
public class PrintSignalHandlersCommand extends Command {

	public PrintSignalHandlersCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Prints currently active signal handlers";
	}

	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "print signal handlers";
	}

	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();

		// A null selection ends the command with false before any VM is contacted.
		if (vms == null) {
			return false;
		}

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}

			printLines(vm.performOperation(MonitorOperation.GET_SIGNAL_HANDLERS));
		}

		return true;
	}
}
