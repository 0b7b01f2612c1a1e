/*
 * Lists the trace flags that are switched on in each selected VM. For every VM it reads the flag
 * set once, walks all values of the flag enum and prints one line per flag the set reports as set.
 * When the count of set flags is zero it prints a fixed message instead.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

/**
 * command to print all active trace flags of the selected VMs
 *
 */
public class PrintTraceFlagsCommand extends Command {

	public PrintTraceFlagsCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "Prints the active trace flags of a VM";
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
	public String getOpcode() {
		return "print trace flags";
	}
	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) return false;
		
        //do it for all selected VMs
		for (Vm vm : vms) {
			if (vms.length>1) printVMHeader(vm);
			
			VmTraceFlagsSet traceFlagsSet = vm.getTraceFlags();
			// Checking the count first avoids walking the enum when nothing is set. The message on
			// the else branch goes straight to standard output rather than through printLines.
			if (traceFlagsSet.getNrOfFlagsSet()>0) {
				// at least one flag is set
				ArrayList<String> lines = new ArrayList<String>();
				for (VmTraceFlag flag : VmTraceFlag.values()) {
					if (traceFlagsSet.isSet(flag)) {
						lines.add("Active trace flag "+flag);
					}
				}
				printLines(lines);
			} else {
				System.out.println("No active trace flag");
			}
		}
		return true;
	}
	
}
