/*
 * Implements "print methodinfo" from a single filter argument, whose default is ".". An
 * exclamation-mark marker is split off the filter and turned into a detail level. GET_METHOD_INFO
 * is then sent with the filter and that level to each selected VM, and each reply is printed.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

/**
 * Class which maps the "print methodinfo" JVMMon command.
 */
public class MethodInfoCommand extends Command {

	private CommandStringArgument flagsArg;

	public MethodInfoCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION, 
			MonitorOperation.GET_METHOD_INFO);
		flagsArg = cmdArgs.addStringArgument("filter", false, ".");
	}

	public String getHelpText() {
		return "Filters and prints (detailed) information about selected methods";
	}

	@Override
	public String getSyntax() {
		return getOpcode() + " " + "filter=<filter>[!][!]";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getOpcode() {
		return "print methodinfo";
	}

	@Override
	protected boolean executeInternal(String[] args)
		throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();

		if (vms == null) {
			return false;
		}
		String filter = flagsArg.getValue();
		filter = filter.trim();

		// The first '!' ends the filter: one '!' gives "true" and two in a row give "all". For
		// example, "java.util!!" sends "java.util" with "all", while "a!b" sends "a" with "true"
		// and drops "b". Without any '!' the level stays "false" and the filter is sent whole.
		String showDetails = "false";
		int indexOfShowDetailsMarker = filter.indexOf('!');
		if (indexOfShowDetailsMarker != -1) {
			showDetails = "true";
			if ((filter.length() > (indexOfShowDetailsMarker + 1)) && (filter
				.charAt(indexOfShowDetailsMarker + 1) == '!')) {
				showDetails = "all";
			}
			filter = filter.substring(0, indexOfShowDetailsMarker);
		}

		for (Vm vm : vms) {

			if (vms.length > 1) {
				printVMHeader(vm);
			}

			printLines(vm.performOperation(MonitorOperation.GET_METHOD_INFO,
				filter, showDetails));
		}

		return true;
	}
}
