/*
 * Prints CPU time, processing time, and the counts of all and of full garbage collections for each
 * selected VM. It combines the VM's time info and memory info into one block of lines.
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
		return "Prints information about the performance of a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getHelpText();
	}

	@Override
	public String getSyntax() {
		return getOpcode();
	}

	public String getOpcode() {
		return "print performance information";
	}
	

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) return false;
		for (Vm vm : vms) {
			ArrayList<String> lines = new ArrayList<String>();
			// With several VMs an index line, followed by an empty line, starts each block.
			if (vms.length>1) lines.add("VM with index "+vm.getVmIndex()+": \n");
			VmMemoryInfo memoryInfo = vm.getMemoryInfo();
			VmTimeInfo timeInfo = vm.getTimeInfo();
			// Each time is divided by 1000 before formatTimeMsInElements renders it. The result is
			// right-aligned in a field of at least eight characters; longer text widens the field
			// rather than being cut.
			lines.add(String.format("CPU time            : %8s",Formatter.formatTimeMsInElements(timeInfo.getCpuTime()/1000)));
			lines.add(String.format("processing time     : %8s",Formatter.formatTimeMsInElements(timeInfo.getProcessingTime()/1000)));
			lines.add(String.format("number of GCs       : %8d",memoryInfo.getGcNr()));
			lines.add(String.format("number of full GCs  : %8d",memoryInfo.getFullGcNr()));
			printLines(lines);
		}
		return true;
	}
}
