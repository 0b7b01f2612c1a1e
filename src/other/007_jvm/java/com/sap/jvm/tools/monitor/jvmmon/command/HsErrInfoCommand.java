package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to print or dump their
 * hs_err_info.
 */
public class HsErrInfoCommand extends Command
{
	/**
	 * Constructs a new HsErrInfoCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 * @param localOutput
	 *            whether the information is printed locally instead of dumped
	 *            by the VM
	 */
	public HsErrInfoCommand(JvmMonConsole jvmMon, boolean localOutput)
	{
		// One flag picks both the command type and the monitor operation. The dump variant passes
		// no operation, because the VM writes the information itself.
		super(jvmMon, localOutput ? CommandType.VM_PRINT_OPERATION : CommandType.VM_DUMP_OPERATION, localOutput ? MonitorOperation.GET_HS_ERROR_INFO : null);
	}

	@Override
	public String getHelpText()
	{
		return (localOutput() ? "prints" : "dumps") + " the hs-err-info of a VM";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		// The opcode follows the same flag, so the two instances are "print hs_err_info" and "dump
		// hs_err_info".
		return (localOutput() ? "print" : "dump") + " hs_err_info";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		Vm[] vms = getSelectedVms();
		if (vms == null)
		{
			return false;
		}

		for (Vm vm : vms)
		{
			// Only the printing variant prints headers, and only when several VMs are selected.
			if (localOutput())
			{
				if (vms.length > 1)
				{
					printVMHeader(vm);
				}

				printLines(vm.getHsErrorInfo());
			}
			else
			{
				vm.dumpHsErrorInfo();
			}
		}
		return true;
	}
}
