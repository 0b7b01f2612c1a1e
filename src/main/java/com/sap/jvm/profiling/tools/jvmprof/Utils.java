package com.sap.jvm.profiling.tools.jvmprof;

import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmStateInfo;

/**
 * Contains utility methods for jvmprof console.
 */
public final class Utils {

	/**
	 * Returns the pid of the VM within the specified system and having the
	 * specified vm index, or -1 on failure.
	 * 
	 * @param sysNr
	 *            The system number.
	 * @param vmId
	 *            The vm index.
	 * @return The VM's pid or -1 if the specified VM cannot be found.
	 */
	public static int getPid(int sysNr, int vmId) {
		// Returns the pid of the first VM with this index; VMs whose state cannot be read are
		// skipped.
		Vm[] vms = Cluster.getVms(sysNr);
		for (int i = 0; i < vms.length; i++) {
			try {
				VmStateInfo stateInfo = vms[i].getStateInfo();
				if (stateInfo.getVmIndex() != vmId) {
					continue;
				}
				return stateInfo.getPid();
			} catch (InvalidVmException ex) {}
		}
		return -1;
	}

	/**
	 * Returns the VM index of the specified system number.
	 * 
	 * @param sysNr
	 *            The system number.
	 * @return The VM's index or -1 if not exactly one VM has been found.
	 */
	public static int getVmIndex(int sysNr) {
		Vm[] vms = Cluster.getVms(sysNr);
		// The index is only defined when the system has exactly one VM; zero or several give -1.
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
	 * Returns whether the specified process exists.
	 * 
	 * @param pid
	 *            The pid to be checked.
	 * @return {@code true} if the process exists, otherwise {@code false}.
	 */
	public static boolean existsProcess(int pid) {
		return Cluster.getVm(pid) != null;
	}

	/**
	 * Returns whether the specified system exists.
	 * 
	 * @param sysNr
	 *            The system nr. to be checked.
	 * @return {@code true} if the system exists, otherwise {@code false}.
	 */
	public static boolean existsSystem(int sysNr) {
		Vm[] vms = Cluster.getVms(sysNr);
		// A system counts as existing only while it has at least one VM.
		return vms.length > 0;
	}
}
