/*
 * Implements the console command that asks each selected VM for method information. The user's
 * filter is split into a plain pattern and a detail level ("false", "true" or "all") taken from
 * trailing exclamation marks. Both go to the VM operation as its two arguments, and the returned
 * lines are printed, with a VM header only when several VMs are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon.command.argument.CommandStringArgument;

import java.io.IOException;

public class MethodInfoCommand extends Command {

	/**
	 * Optional "filter" argument; when the user leaves it out, its value is ".".
	 */
	private CommandStringArgument flagsArg = cmdArgs.addStringArgument("filter", false, ".");

	public MethodInfoCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.GET_METHOD_INFO);
	}

	@Override
	public String getHelpText() {
		return "Filters and prints (detailed) information about selected methods.";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode() + " filter=<filter>[!][!]";
	}

	@Override
	public String getOpcode() {
		return "print methodinfo";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {	
		Vm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		String filter = flagsArg.getValue();

		// if filter contains at least one exclamation mark, we have a (detailed) request for more information
		String showDetails = "false";
		filter = filter.trim();
		// Only the first '!' counts: "java.lang!!" gives filter "java.lang" and level "all",
		// "Foo!" gives "Foo" and "true", and "a!b" gives "a" and "true" because the character
		// after the first marker is not '!'.
		int indexOfShowDetailsMarker = filter.indexOf('!');
		if (indexOfShowDetailsMarker != -1) {
			showDetails = "true";
			// The length check keeps charAt from reading past the end when '!' is the last
			// character.
			if (filter.length() > (indexOfShowDetailsMarker+1)) {
				if (filter.charAt(indexOfShowDetailsMarker+1) == '!') {
					// request more details
					showDetails = "all";
				}
			}
			// Everything from the first marker on is cut off, so the VM never receives the
			// exclamation marks.
			filter = filter.substring(0, indexOfShowDetailsMarker);
		}

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}
			printLines(vm.performOperation(MonitorOperation.GET_METHOD_INFO, new String[]{filter, showDetails}));
		}
		return true;
	}

}
