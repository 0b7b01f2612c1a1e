/*
 * Runs a monitor operation that fetches system information from each selected VM, passing the
 * argument "full", and prints the lines it returns.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintSystemInfoCommand extends Command {

	public PrintSystemInfoCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}
	
	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}
	
	@Override
	public String getSyntax() {
		return getOpcode();
	}

	@Override
	public String getHelpText() {
		return "Prints system information";
	}

	public String getOpcode() {
		return "print system information";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		// A null selection ends the command with false before any VM is queried. With more than
		// one VM, each VM's output is preceded by its header so the blocks can be told apart.
		Vm[] vms = getSelectedVms();
		if (vms == null) return false;
		for (Vm vm : vms) {
			if (vms.length>1) printVMHeader(vm);
			printLines(vm.performOperation(MonitorOperation.GET_SYSTEM_INFORMATION, "full"));
		}
		return true;
	}

}
