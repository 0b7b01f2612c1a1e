package com.sap.jvm.inspector.cluster;

import com.sap.jvm.impl.monitor.cluster.ClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.InstanceClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.ProcessClusterInfoImpl;
import com.sap.jvm.inspector.WithInspectorNativeLib;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Accesses native methods directly to get cluster monitoring information.
 */
public class ProfilingCluster extends WithInspectorNativeLib {

	/**
	 * Returns null when the native side reports the slot as invalid, so getVms can skip empty
	 * slots.
	 */
	private static Vm getVmWithVmIndex(final int instanceId, final int vmIndex) {
		final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
		Vm vm = new ProfilingVmImpl(clusterTypeId, instanceId, vmIndex);
		return vm.isValid() ? vm : null;
	}

	public static native synchronized byte[] getClusterInfoRaw();

	public static native int getUniqueId(int clusterTypeId, int clusterId, int vmNode);

	public static native int getMaxVms(int vmInstance);

	public static native boolean isValidVm(int clusterTypeId, int clusterId, int vmIndex);

	public static native byte[] getClusterDetailedInfo(int vmInstance);

	public static native boolean exit(int clusterTypeId, int clusterId, int vmIndex, int exitCode);

	public static native byte[] getVmDebugInfo(int clusterTypeId, int clusterId, int vmIndex);

	public static native boolean startDebug(int clusterTypeId, int clusterId, int vmIndex, int suspendPolicy);

	public static native boolean stopDebug(int clusterTypeId, int clusterId, int vmIndex);

	public static native byte[] getVmStateInfo(int clusterTypeId, int clusterId, int vmIndex);

	public static native byte[] getVmStartInfo(int clusterTypeId, int clusterId, int vmIndex);

	public static native byte[] getVmTimeInfo(int clusterTypeId, int clusterId, int vmIndex);

	public static native byte[] getVmMemoryInfo(int clusterTypeId, int clusterId, int vmIndex);

	/**
	 * Wire format: an int count, then per entry a boolean attachable, an int type index and an int
	 * id. A null result or a read error gives an empty array, and entries already read are
	 * dropped.
	 */
	public static ClusterInfo[] getClusterInfo() {
		final byte[] data = getClusterInfoRaw();
		if (data == null) {
			return new ClusterInfo[0];
		}
		DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
		try {
			final int numberElements = dataStream.readInt();
			ClusterInfo[] retValue = new ClusterInfo[numberElements];
			for (int i = 0; i < numberElements; ++i) {
				final boolean attachable = dataStream.readBoolean();
				final int typeId = dataStream.readInt();
				final int id = dataStream.readInt();
				ClusterType type = ClusterType.getTypeForIndex(typeId);

				// Create corresponding instances
				if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
					retValue[i] = new ProcessClusterInfoImpl(id, attachable);
				}
				else if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
					retValue[i] = new InstanceClusterInfoImpl(id, attachable);
				}
				else {
					// Types other than process and instance keep no id.
					retValue[i] = new ClusterInfoImpl(type, attachable);
				}
			}
			return retValue;
		}
		catch (IOException e) {
			Trace.get(ProfilingCluster.class).error(e, "I/O exception during reading cluster monitoring information.");
		}
		catch (IllegalArgumentException e) {
			Trace.get(ProfilingCluster.class).error(e, "Got illegal cluster type.");
		}
		return new ClusterInfo[0];
	}

	/**
	 * Gets a specific {@link Vm} for the supplied Process ID.
	 * Use {@link ProfilingCluster#getVms(int)} to find a valid Process ID and
	 * use the result of {@link VmStateInfo#getPid()} to get the according {@link Vm}.
	 *
	 * @param pid
	 * 			  The process ID of the process for which the VM should be retrieved.
	 * @return </br>
	 * 			- a {@link Vm} instance representing the JVM instance with the given PID if the parameter has been set accordingly </br>
	 * 			- null in case there is no JVM with the given PID </br>
	 * 			- null in case the parameter value were out of bounds etc.
	 */
	public static Vm getVm(final int pid) {
		// Process clusters are searched first, matched by process ID and addressed with VM index
		// 0. Only then are instance clusters searched, where each VM's pid has to be read through
		// its state info.
		ClusterInfo[] clusterInfo = getClusterInfo();
		for (int i = 0; i < clusterInfo.length; ++i) {
			if (clusterInfo[i].isAttachable() && (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS)
					&& ((ProcessClusterInfo) clusterInfo[i]).getProcessId() == pid) {
				final int vmIndex = 0;
				final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
				return new ProfilingVmImpl(clusterTypeId, pid, vmIndex);
			}
		}
		// No JVM process found, search in instances
		for (int i = 0; i < clusterInfo.length; ++i) {
			if (clusterInfo[i].isAttachable() && (clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE)) {
				InstanceClusterInfo instanceInfo = (InstanceClusterInfo) clusterInfo[i];
				Vm[] vms = getVms(instanceInfo.getInstanceId());
				for (int k = 0; k < vms.length; ++k) {
					try {
						// A VM that turns invalid between listing and querying throws
						// InvalidVmException and is skipped.
						if (vms[k].getStateInfo().getPid() != pid) {
							continue;
						}
						return vms[k];
					}
					catch (InvalidVmException ignore) {
					}
				}
			}
		}
		// No attachable cluster holds a VM with this pid.
		return null;
	}

	/**
	 * Gets the {@link Vm} of a specific process.
	 *
	 * @param pid
	 * 			  The process ID of the JVM which should be monitored.
	 * @return Returns the specified JVM.
	 */
	public static Vm getProcessVm(final int pid) {
		// For process clusters the pid serves as the cluster ID, and VM index 0 is used. No
		// validity check is made.
		final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
		final int vmIndex = 0;
		return new ProfilingVmImpl(clusterTypeId, pid, vmIndex);
	}

	/**
	 * Gets a {@link Vm} associated to the supplied index and instance ID.
	 * Use {@link ProfilingCluster#getInstanceInfo(int)} to find a valid index
	 * and instance ID pair.
	 *
	 * @param vmIndex
	 * 			  The index of the VM on the instance with the ID <code>instanceId</code>.
	 * @param instanceId
	 * 			  The ID of the instance for the VM with the index <code>vmIndex</code>
	 * @return a {@link Vm} instance for the given index and instance ID; its validity is not checked
	 */
	public static Vm getInstanceVm(final int vmIndex, final int instanceId) {
		final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
		return new ProfilingVmImpl(clusterTypeId, instanceId, vmIndex);
	}

	/**
	 * Gets all {@link Vm}s from the instance with the supplied instance ID.
	 *
	 * @param instanceId
	 * 			  The ID of the instance for which the set of VMs shall be retrieved.
	 * @return Returns an array of {@link Vm}s, where every element in this array identifies a single
	 * 		   running JVM instance on the specified instance with the ID <code>instanceId</code>.
	 */
	public static Vm[] getVms(final int instanceId) {
		// -1 from the native side means there is nothing to enumerate for this instance.
		final int maxVms = getMaxVms(instanceId);
		if (maxVms == -1) {
			return new Vm[0];
		}

		int validVms = 0;
		Vm[] rawVms = new ProfilingVmImpl[maxVms];
		// Every slot 0..maxVms-1 is probed, and the valid ones are packed to the front in index
		// order. For example, with maxVms 4 and only slots 1 and 3 valid, the result has length 2.
		// So an array position is not the VM index; use getVmIndex().
		for (int i = 0; i < maxVms; ++i) {
			final Vm actVm = getVmWithVmIndex(instanceId, i);
			if (actVm != null) {
				rawVms[validVms] = actVm;
				++validVms;
			}
		}

		Vm[] result = new Vm[validVms];
		System.arraycopy(rawVms, 0, result, 0, validVms);
		return result;
	}

	/**
	 * Gets the {@link InstanceInfo} of the instance with the specified instance ID.
	 *
	 * @param instanceId
	 *            The ID of the instance for which the {@link InstanceInfo}
	 *            elements shall be retrieved.
	 * @return Returns an array of {@link InstanceInfo}s, where every element in this array identifies a
	 * 		   single running JVM instance on the instance with the ID <code>instanceId</code>.
	 */
	public static InstanceInfo[] getInstanceInfo(final int instanceId) {
		// Wire format: an int used only as a capacity hint, then (vmIndex, pid, uniqueId) int
		// triples up to a negative vmIndex. A missing terminator ends in EOFException, and the
		// whole result is then empty.
		final byte[] data = getClusterDetailedInfo(instanceId);
		if (data == null) {
			return new InstanceInfo[0];
		}
		DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(data));
		try {
			final int maxNumberElements = dataStream.readInt();
			// maxNumberElements only presizes the list; the loop runs until the terminator, not
			// until this count.
			List<InstanceInfo> instanceVms = new ArrayList<InstanceInfo>(maxNumberElements);
			while (true) {
				final int vmIndex = dataStream.readInt();
				if (vmIndex < 0) {
					// The list is terminated by an entry with a negative VM index.
					break;
				}
				final int pid = dataStream.readInt();
				final int uniqueId = dataStream.readInt();
				instanceVms.add(new InstanceInfo(pid, vmIndex, uniqueId));
			}
			return instanceVms.toArray(new InstanceInfo[0]);
		}
		catch (IOException e) {
			Trace.get(ProfilingCluster.class).error(e, "I/O exception during reading detailed instance information.");
			return new InstanceInfo[0];
		}
		catch (IndexOutOfBoundsException e) {
			Trace.get(ProfilingCluster.class).error(e, "Index exception during reading detailed instance information.");
			return new InstanceInfo[0];
		}
	}

}
