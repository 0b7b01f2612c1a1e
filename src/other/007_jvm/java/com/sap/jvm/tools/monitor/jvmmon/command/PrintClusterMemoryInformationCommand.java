/*
 * Prints one block of shared memory figures, read from the first connected VM, as four lines in
 * megabytes. Unlike the other print commands, it uses all VMs rather than the selected ones and
 * prints no per-VM header.
 */
package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

public class PrintClusterMemoryInformationCommand extends Command {

	public PrintClusterMemoryInformationCommand(JvmMonConsole jvmMon) {
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	@Override
	public String getHelpText() {
		 return "prints information about the memory consumption of the cluster";
	}

	@Override
	public String getDetailedHelpText() {
		return getOpcode();
	}

	@Override
	public String getOpcode() {
		return "print cluster memory information";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException {
		// A null or empty VM list makes the command return false, which also guards the vms[0]
		// access below.
		Vm[] vms = getVms();
		if (vms == null || vms.length == 0) {
			return false;
		}
		
		ArrayList<String> lines = new ArrayList<String>();
		// Only the first VM is queried, so the output is a single block no matter how many VMs are
		// connected.
		VmMemoryInfo info = vms[0].getMemoryInfo();
		// Each raw value is divided by 1024*1024 and printed with width 7 and two decimals, so
		// 3145728 prints as "   3.00 MB".
		lines.add(String.format("Shared Pool   : %7.2f MB", Double.valueOf(info.getSharedPoolSize() / (1024.0 * 1024))));
		lines.add(String.format("Total         : %7.2f MB (Allocated %7.2f MB)", Double.valueOf(info.getSharedMemoryConsumption() / (1024.0 * 1024)),
		                                                                 Double.valueOf(info.getSharedMemoryAllocation() / (1024.0 * 1024))));
		// The shared data and shared misc lines add allocated and peak figures beside the current
		// consumption.
		lines.add(String.format("Shared Data   : %7.2f MB (Allocated %7.2f MB, Peak %7.2f MB)", Double.valueOf(info.getSharedDataMemoryConsumption() / (1024.0 * 1024)),
		                                                                                        Double.valueOf(info.getSharedDataMemoryAllocation() / (1024.0 * 1024)),
		                                                                                        Double.valueOf(info.getSharedDataPeakMemoryConsumption() / (1024.0 * 1024))));
		lines.add(String.format("Shared Misc   : %7.2f MB (Allocated %7.2f MB, Peak %7.2f MB)", Double.valueOf(info.getSharedMiscMemoryConsumption() / (1024.0 * 1024)),
		                                                                                         Double.valueOf(info.getSharedMiscMemoryAllocation() / (1024.0 * 1024)),
		                                                                                         Double.valueOf(info.getSharedMiscPeakMemoryConsumption() / (1024.0 * 1024))));
		printLines(lines);
		return true;
	}

}
