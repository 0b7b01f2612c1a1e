package com.sap.jvm.tools.monitor.jvmmon.command;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tools.monitor.jvmmon.JvmMonConsole;

import java.io.IOException;

/**
 * Command implementation which causes the selected VMs to dump information about
 * their safepoint state.
 */
public class DumpSafepointStateCommand extends Command
{
	/**
	 * Constructs a new DumpSafepointStateCommand command instance.
	 * 
	 * @param jvmMon
	 *            the JVM monitor instance responsible for this command
	 */
	public DumpSafepointStateCommand(JvmMonConsole jvmMon)
	{
		super(jvmMon, CommandType.VM_DUMP_OPERATION);
	}

	@Override
	public String getHelpText()
	{
		return "dumps information about the safepoint state of the specified VM";
	}

	@Override
	public String getDetailedHelpText()
	{
		return getOpcode();
	}

	@Override
	public String getOpcode()
	{
		return "dump safepoint state";
	}

	@Override
	protected boolean executeInternal(String[] args) throws InvalidVmException, IOException
	{
		Vm[] vms = getSelectedVms();
		// A null selection returns false and no native call is made.
		if (vms == null)
		{
			return false;
		}

		for (Vm vm : vms)
		{
			// The native call names the cluster by its type's configuration index and its
			// connection id, and names the VM by getVmIndex().
			int clusterTypeId = ClusterType.getConfigurationIndex(jvmMon.getClusterConnection().getType());
			int id = jvmMon.getClusterConnection().getId();
			// An exception from this call stops the loop for the remaining VMs.
			ClusterNatives.dumpSafepointState0(clusterTypeId, id, vm.getVmIndex());
		}

		return true;
	}
}
