/*
 * Prints a metaspace map for each selected VM by sending GET_METASPACE_MAP together with the
 * command's raw argument array. Each reply is printed under a VM header when several VMs are
 * selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

public class PrintMetaspaceMapCommand extends Command {

	CommandStringArgument arg = null;
	public PrintMetaspaceMapCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
		// Registers a "type" argument whose third value, "non-class", is the one the syntax text
		// names as the default.
		arg = cmdArgs.addStringArgument("type", true, "non-class");
	}

	public String getDetailedHelpText() {
		return getHelpText();
	}

	public String getHelpText() {
		return "Prints a map of the metaspace.";
	}

	public String getSyntax() {
		return getOpcode() + " [type=class/non-class], default is non-class.";
	}

	public String getOpcode() {
		return "print metaspace map";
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

			// The raw args array is forwarded exactly as received, and the same array goes to
			// every VM.
			printLines(vm.performOperation(MonitorOperation.GET_METASPACE_MAP, args));
		}

		return true;
	}
}
