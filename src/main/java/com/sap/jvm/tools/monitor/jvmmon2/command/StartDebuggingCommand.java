/*
 * Opens a debug port on each selected VM. The suspend and local settings are read from optional
 * string arguments.
 */
package com.sap.jvm.tools.monitor.jvmmon2.command;

import com.sap.jvm.inspector.jvmmon.MonitoredVm;
import com.sap.jvm.tools.monitor.jvmmon2.JvmMonConsole;
import com.sap.jvm.tools.monitor.jvmmon2.command.argument.CommandStringArgument;

import java.io.IOException;

public class StartDebuggingCommand extends Command {

	/**
	 * Field initialisers run after the super constructor, so cmdArgs is already set up when these
	 * arguments are registered. Both default to false.
	 */
	private final CommandStringArgument localArg = cmdArgs.addStringArgument("local", true, "false");
	private final CommandStringArgument suspendArg = cmdArgs.addStringArgument("suspend", true, "false");

	public StartDebuggingCommand(JvmMonConsole jvmMon) {
		super(jvmMon, Command.CommandType.VM_MISC_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "Starts on-the-fly debugging";
        }

	@Override
	public String getDetailedHelpText() {
		return getHelpText() + ".\n" +
				"The debugging port range can be set using the\n" +
                        "'set debugging port range' command.\n" +
                        "The default port range is [8000-8080].";
	}

	@Override
	public String getSyntax() {
		return getOpcode() + " [local=<true|false>] [suspend=<true|false>]";
	}

	@Override
	public String getOpcode() {
		return "start debugging";
	}

	@Override
	protected boolean executeInternal(String[] args) throws IOException {

		MonitoredVm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		// Boolean.parseBoolean gives true only for true in any letter case; any other value, such
		// as yes or 1, gives false.
		boolean suspend = Boolean.parseBoolean(suspendArg.getValue());
		boolean local = Boolean.parseBoolean(localArg.getValue());

		// Both values are parsed once and then applied to each VM in turn.
		for (MonitoredVm vm : vms) {
			vm.openDebugPort(suspend, local);
		}

		return true;
	}

}
