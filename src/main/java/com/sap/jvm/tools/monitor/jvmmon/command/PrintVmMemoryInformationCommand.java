/*
 * Prints the memory committed by each selected VM in four areas. The values are read from its
 * memory info and shown in megabytes with two decimals.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintVmMemoryInformationCommand extends Command {
	
	public PrintVmMemoryInformationCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		return "Prints information about the memory consumption of a VM";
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
		return "print vm memory information";
	}
	

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm[] vms = getSelectedVms();
		if (vms == null) return false;
		for (Vm vm : vms) {
			ArrayList<String> lines = new ArrayList<String>();
			// With several VMs an index line starts each block. The header ends with a newline, so
			// an empty line follows it.
			if (vms.length>1) lines.add("VM with index "+vm.getVmIndex()+": \n");
			boolean hasMetaspace = vm.getStartInfo().hasMetaspace();
			VmMemoryInfo info = vm.getMemoryInfo();
			// Byte counts are divided by 1024*1024 as doubles. For example, 3145728 bytes prints
			// as "   3.00 MB", because %7.2f pads the number to seven characters.
			lines.add(String.format("committed java heap : %7.2f MB",info.getJavaHeapMemoryAllocation()/(1024.0*1024.0)));
			// The class memory line is labelled metaspace or permanent generation, depending on
			// what the start info reports.
			lines.add(String.format((hasMetaspace) ? "committed metaspace: %7.2f MB" : "committed perm. gen.: %7.2f MB",info.getClassesMemoryAllocation()/(1024.0*1024.0)));
			lines.add(String.format("committed code cache: %7.2f MB",info.getCodeMemoryAllocation()/(1024.0*1024.0)));
			lines.add(String.format("C-Heap              : %7.2f MB",info.getMiscMemoryAllocation()/(1024.0*1024.0)));
			printLines(lines);
		}
		return true;
	}
}
