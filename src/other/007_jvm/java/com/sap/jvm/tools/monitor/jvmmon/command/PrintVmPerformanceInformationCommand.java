/*
 * For each selected VM, prints its CPU time and its counts of all and of full garbage collections.
 * Memory and time info are read once per VM.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.tools.monitor.jvmmon.Formatter;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmPerformanceInformationCommand extends Command {

	public PrintVmPerformanceInformationCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		 return "prints information about the performance of a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "print performance information";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}
		for(Vm vm: vms){
			ArrayList<String> lines = new ArrayList<String>();
			if(vms.length > 1){
				// As in the memory command, the embedded newline leaves a blank line under the
				// index line.
				lines.add("VM with index " + vm.getVmIndex() + ": \n");
			}
			VmMemoryInfo memoryInfo = vm.getMemoryInfo();
			VmTimeInfo timeInfo = vm.getTimeInfo();
			// The CPU time is divided by 1000 with long division, which drops any remainder,
			// before the formatter renders it right-aligned in 8 columns.
			lines.add(String.format("CPU time            : %8s", Formatter.formatTimeMsInElements(timeInfo.getCpuTime() / 1000L)));
			// Counts are boxed to Long for %8d and right-aligned, so 42 prints as "      42".
			lines.add(String.format("number of GCs       : %8d", Long.valueOf(memoryInfo.getGcNr())));
			lines.add(String.format("number of fulls GCs : %8d", Long.valueOf(memoryInfo.getFullGcNr())));
			printLines(lines);
		}

		return true;
	}

}
