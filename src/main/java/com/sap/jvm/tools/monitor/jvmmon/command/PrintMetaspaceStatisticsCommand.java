/*
 * Prints metaspace statistics for each selected VM by sending GET_METASPACE_STAT with the
 * command's raw argument array. Each reply is printed, under a VM header when more than one VM is
 * selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Enables clients to retrieve metaspace statistics of a JVM.
 */
public class PrintMetaspaceStatisticsCommand extends Command {

	CommandStringArgument arg;
	public PrintMetaspaceStatisticsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
		// Registers a "type" argument whose third value, "non-class", matches the default stated
		// in getSyntax.
		arg = cmdArgs.addStringArgument("type", true, "non-class");
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Prints metaspace statistics";
	}

	public String getSyntax() {
		return getOpcode() + " [type=class/non-class], default is non-class.";
	}

	public String getOpcode() {
		return "print metaspace";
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

			// The raw argument array is passed unchanged, and the same array goes to each VM in
			// the selection.
			printLines(vm.performOperation(MonitorOperation.GET_METASPACE_STAT, args));
		}

		return true;	}
}
