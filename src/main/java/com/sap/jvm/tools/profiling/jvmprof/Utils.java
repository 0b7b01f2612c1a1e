package com.sap.jvm.tools.profiling.jvmprof;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmStateInfo;

/**
 * This class represents utility helper methods.
 */
public final class Utils {

	/**
	 * Get pid from an instance number and VM index.
	 * @param sysNumber instance number
	 * @param vmIndex VM index
	 * @return pid (or -1 in case no matching VM exists)
	 */
	public static int getPid(int sysNumber, int vmIndex) {
		// Returns the pid of the first VM with the given index. VMs whose state cannot be read are
		// skipped.
		Vm[] vms = Cluster.getVms(sysNumber);
		for (int i = 0; i < vms.length; i++) {
			try {
				VmStateInfo stateInfo = vms[i].getStateInfo();
				if (stateInfo.getVmIndex() != vmIndex) {
					continue;
				}

				return stateInfo.getPid();
			} catch (InvalidVmException ex) {
			}
		}

		return -1;
	}

	/**
	 * Get the VM index of the only VM of an instance.
	 * @param sysNumber instance number
	 * @return VM index (or -1 in case no or more than one VMs exist)
	 */
	public static int getVmIndex(int sysNumber) {
		Vm[] vms = Cluster.getVms(sysNumber);
		// Only a single VM yields an index. Zero or several VMs give -1.
		if (vms.length != 1) {
			return -1;
		}

		try {
			return vms[0].getStateInfo().getVmIndex();
		} catch (InvalidVmException ex) {
			return -1;
		}
	}

	/**
	 * Checks if a process id exists.
	 * @param pid the pid
	 * @return true if the process with the specified pid exists and false otherwise
	 */
	public static boolean existsProcess(int pid) {
		return Cluster.getVm(pid) != null;
	}

	/**
	 * Checks if a system number exists.
	 * @param sysNumber the system number
	 * @return true if the system with the specified number exists and false otherwise
	 */
	public static boolean existsSystem(int sysNumber) {
		// A system counts as existing when it has at least one VM.
		Vm[] vms = Cluster.getVms(sysNumber);
		return vms.length > 0 ;
	}
}
