/*
 * For each selected VM, prints four committed-memory figures in megabytes from its memory info:
 * Java heap, classes (labeled perm. gen.), code cache and C-heap.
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
		 return "prints information about the memory consumption of a VM";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "print vm memory information";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		Vm [] vms = getSelectedVms();
		if (vms == null) {
			return false;
		}
		for(Vm vm: vms){
			ArrayList<String> lines = new ArrayList<String>();
			if(vms.length > 1){
				// With several VMs, the index line goes into the same list as the figures; its
				// embedded newline adds a blank line after it.
				lines.add("VM with index " + vm.getVmIndex() + ": \n");
			}
			VmMemoryInfo info = vm.getMemoryInfo();
			// Dividing by 1024*1024 and formatting with %7.2f turns 1073741824 into "1024.00 MB",
			// which fills the width of 7 exactly.
			lines.add(String.format("committed java heap : %7.2f MB", Double.valueOf(info.getJavaHeapMemoryAllocation() / (1024.0 * 1024))));
			lines.add(String.format("committed perm. gen.: %7.2f MB", Double.valueOf(info.getClassesMemoryAllocation() / (1024.0 * 1024))));
			lines.add(String.format("committed code cache: %7.2f MB", Double.valueOf(info.getCodeMemoryAllocation() / (1024.0 * 1024))));
			lines.add(String.format("C-Heap              : %7.2f MB", Double.valueOf(info.getMiscMemoryAllocation() / (1024.0 * 1024))));
			printLines(lines);
		}

		return true;
	}

}
