package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Class which maps the "print cluster memory information" JVMMon command.
 */
public class PrintClusterMemoryInformationCommand extends Command {
	/**
	 * Constructor
	 * @param jvmMon the jvmMon console from which the command should be called
	 */
	public PrintClusterMemoryInformationCommand(
			JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_PRINT_OPERATION);
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#getHelpText()
	 */
	public String getHelpText()
	{
		return "Prints information about the memory consumption of the cluster";
	}

	@Override
	public String getSyntax()
	{
		return getOpcode();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#getDetailedHelpText()
	 */
	public String getDetailedHelpText() {
		return getHelpText();
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#getOpcode()
	 */
	public String getOpcode()
	{
		return "print cluster memory information";
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.tools.monitor.jvmmon.command.Command#executeInternal(java.lang.String[])
	 */
	@Override
	protected boolean executeInternal(String[] args)
			throws InvalidVmException, IOException
	{
		// Bytes per MB, 1048576. Dividing by it as a double keeps fractions: 52428800 bytes prints
		// as "  50.00 MB" in the %7.2f field.
		final int MB = 1024*1024;
		ArrayList<String> lines = new ArrayList<String>();

		// Only the first VM is queried for the info.
		Vm[] vms = getVms();

		// bail out if there are no vms
		if (vms == null || vms.length == 0)
			return false;

		// The pool size, consumption, allocation and peak values all come from this one snapshot,
		// so the printed lines describe the same moment.
		VmMemoryInfo memInfo = vms[0].getMemoryInfo();
		lines.add(String.format("Shared Pool   : %7.2f MB",
				memInfo.getSharedPoolSize()/(double) MB));
		lines.add(String.format("Total         : %7.2f MB (Allocated %7.2f MB)",
				memInfo.getSharedMemoryConsumption()/(double) MB,
				memInfo.getSharedMemoryAllocation()/(double) MB));
		lines.add(String.format("Shared Data   : %7.2f MB (Allocated %7.2f MB, Peak %7.2f MB)",
				memInfo.getSharedDataMemoryConsumption()/(double) MB,
				memInfo.getSharedDataMemoryAllocation()/(double) MB,
				memInfo.getSharedDataPeakMemoryConsumption()/(double) MB));
		lines.add(String.format("Shared Misc   : %7.2f MB (Allocated %7.2f MB, Peak %7.2f MB)",
				memInfo.getSharedMiscMemoryConsumption()/(double) MB,
				memInfo.getSharedMiscMemoryAllocation()/(double) MB,
				memInfo.getSharedMiscPeakMemoryConsumption()/(double) MB));

		// All lines are collected first and printed in a single call. No VM header is printed
		// because only one VM is reported.
		printLines(lines);
		// all data printed
		return true;
	}

}
