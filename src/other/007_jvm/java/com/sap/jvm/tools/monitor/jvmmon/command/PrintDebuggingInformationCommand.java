/*
 * For each selected VM, reads its debug info and prints three lines: the state's description, the
 * debug port and the debug client. A VM header comes first when more than one VM is selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintDebuggingInformationCommand extends Command {

	public PrintDebuggingInformationCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "prints information about the debugging state of a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "print debugging information";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}
		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}	
			// The list is built and printed per VM, so each block follows its own header.
			ArrayList<String> lines = new ArrayList<String>();
			VmDebugInfo info = vm.getDebugInfo();
			lines.add("State : " + info.getDebugState().getDescription());
			lines.add("Port  : " + info.getDebugPort());
			lines.add("Client: " + info.getDebugClient());
			printLines(lines);
		}
		return true;
	}

}
