package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to perform a full GC.
 */
public class ForceGcCommand extends Command
{
	/**
	 * Constructs a new ForceGcCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public ForceGcCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_MISC_OPERATION);
	}

	@Override
	public String getHelpText()
	{
		return "forces a full garbage collection";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		return "force gc";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		// A null selection returns false and no GC is requested.
		Vm[] vms = getSelectedVms();
		if (vms == null)
		{
			return false;
		}

		for (Vm vm : vms)
		{
			// An exception from one VM stops the GC request for the remaining VMs.
			vm.forceGc();
		}

		return true;
	}
}
