/*
 * Console command that asks each selected VM for arena statistics, brief or full depending on the
 * constructor flag, and prints the returned lines; the same flag picks the opcode, the help text
 * and the argument passed to the VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintArenaStatisticsCommand extends Command {

	final boolean full;
	
	public PrintArenaStatisticsCommand(JvmMonConsole jvmMon, boolean full) {
		// No monitor operation is passed, so localOutput() is false and isSupported() always
		// reports true for this command.
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
		this.full = full;
	}

    public String getDetailedHelpText() {
        return getHelpText();
    }

    public String getSyntax() {
        return getOpcode();
    }

	public String getHelpText() {
		return "Prints " + (full ? "detailed" : "brief") + " arena statistics";
	}

	public String getOpcode() {
        return full ? "print arenastat full" : "print arenastat";
	}

	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {

		Vm[] vms = getSelectedVms();
		// Returning false makes execute() report the opcode as failed.
		if( vms==null ) return false;

		for (Vm vm : vms) {
			if (vms.length > 1) {
				printVMHeader(vm);
			}
			printLines(vm.performOperation(MonitorOperation.GET_ARENASTAT, (full ? "full" : "brief")));
		}
		return true;
	}

}
