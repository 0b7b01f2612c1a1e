/*
 * Prints arena statistics for each selected VM in a brief or full form fixed at construction. The
 * same flag picks the help text, the opcode and the single argument passed to the VM operation.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

public class PrintArenaStatisticsCommand extends Command {
	
	/**
	 * Set once in the constructor; true selects "full" output and false selects "brief".
	 */
	final boolean full;

	public PrintArenaStatisticsCommand(JvmMonConsole jvmMon, boolean full) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
		this.full = full;
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getHelpText() {
		return "Prints " + (full ? "detailed" : "brief") + " arena statistics";
	}

	@Override
	public String getOpcode() {
		return full ? "print arenastat full" : "print arenastat";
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
			
			// The one-element array carries the mode word that the VM operation receives.
			printLines(vm.performOperation(MonitorOperation.GET_ARENASTAT, new String[]{full ? "full" : "brief"}));
		}
		return true;
	}

}
