/*
 * Prints the system properties of each selected VM by running the matching monitor operation. Its
 * result goes to printLines with a second argument of true, which the system information command
 * does not pass.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintSystemPropertiesCommand extends Command {

	public PrintSystemPropertiesCommand(JvmMonConsole jvmMon) {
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
		return "Prints VM system properties";
	}

	public String getOpcode() {
		return "print system properties";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		// Returning false on a null selection stops before any VM is queried. A header is printed
		// per VM only when several are selected.
		if (vms == null) return false;
		for (Vm vm : vms) {
			if (vms.length>1) printVMHeader(vm);
			printLines(vm.performOperation(MonitorOperation.GET_SYSTEM_PROPERTIES),true);
		}
		return true;
	}
}
