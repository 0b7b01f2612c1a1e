/*
 * Sends a reread request for the compile command file to each selected VM and prints the lines
 * each VM returns. A header precedes each VM's lines when several are selected.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Makes the selected VMs re-read their compile command file.
 */
public class ReprocessCompileCommandsCommand extends Command {
	public ReprocessCompileCommandsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION,MonitorOperation.REREAD_COMMAND_FILE);
	}

	@Override
	public String getHelpText() {
		return "Reprocess the compile command file.";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "reread_cmd_file";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {	
		// determine target VMs
		Vm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}

		// reread compile command file
		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}
			// The operation takes no arguments, so an empty array is passed.
			printLines(vm.performOperation(MonitorOperation.REREAD_COMMAND_FILE,new String[0]));
		}
		return true;
	}

}
