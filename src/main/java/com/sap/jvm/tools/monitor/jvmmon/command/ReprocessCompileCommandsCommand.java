/*
 * Makes each selected VM reread its compile command file by running the matching monitor
 * operation, and prints whatever lines the operation returns.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class ReprocessCompileCommandsCommand extends Command {
	public ReprocessCompileCommandsCommand(JvmMonConsole jvmMon) {
		// Unlike the print commands, this constructor also passes the monitor operation to the
		// base class, although executeInternal runs the same operation itself.
		super(jvmMon, CommandType.VM_PRINT_OPERATION, MonitorOperation.REREAD_COMMAND_FILE);
	}

	@Override
	public String getHelpText() {
		return "Reprocess the compile command file";
	}

	@Override
	public String getSyntax() {
		return getOpcode();
	}
	
	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}
	@Override
	public String getOpcode() {
		return "reread_cmd_file";
	}
	
	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		// A null selection returns false. A header per VM appears only when several are selected.
		if (vms == null) return false;
		for (Vm vm : vms) {
			if (vms.length>1) printVMHeader(vm);
			printLines(vm.performOperation(MonitorOperation.REREAD_COMMAND_FILE));
		}
		return true;
	}
}
