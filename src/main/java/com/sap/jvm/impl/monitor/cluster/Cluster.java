/*
 * Bridges cluster monitoring natives to the public cluster API. ClusterDelegateImpl decodes the
 * native cluster-info byte array into typed ClusterInfo objects and builds VmImpl handles from
 * native unique ids. getVm looks first among attachable process entries for the given process id,
 * then lists the VMs of each attachable instance and compares the pid each reports. getVms probes
 * every VM index up to the native maximum and keeps the ones that resolve. Every method re-reads
 * native state on each call, and nothing is cached here.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Implementation of the cluster.
 * 
 */
public final class Cluster extends com.sap.jvm.monitor.cluster.Cluster {

    /**
     * Implementation of the {@link ClusterDelegate}.
     */
    public final static class ClusterDelegateImpl implements
	    com.sap.jvm.monitor.cluster.Cluster.ClusterDelegate {

	/**
	 * The byte layout is read as an int count, then for each entry a boolean attachable flag, an
	 * int type index and an int id, all read by DataInputStream in big-endian order.
	 */
	public final ClusterInfo[] getClusterInfo() {
	    final byte[] data = ClusterNatives.getClusterInfo();

	    // A null from the natives means there is nothing to report, so an empty array is returned
	    // rather than null and callers can loop without a check.
	    if (data == null) {
		return new ClusterInfo[0];
	    }

	    final ByteArrayInputStream stream = new ByteArrayInputStream(data);
	    final DataInputStream dataStream = new DataInputStream(stream);

	    try {
		final int numberElements = dataStream.readInt();
		final ClusterInfo retValue[] = new ClusterInfo[numberElements];
		for (int i = 0; i < numberElements; i++) {
		    final boolean attachable = dataStream.readBoolean();
		    final int typeId = dataStream.readInt();
		    final int id = dataStream.readInt();
		    // The IllegalArgumentException handler below logs the error and returns an empty
		    // array, so one bad type discards every entry already decoded.
		    final ClusterType type = ClusterType.getTypeForIndex(typeId);
		    if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
			retValue[i] = new ProcessClusterInfoImpl(id, attachable);
		    } else if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
			retValue[i] = new InstanceClusterInfoImpl(id, attachable);
		    } else {
			// For types other than process and instance, only the type and the attachable flag are
			// kept, and the id just read is dropped.
			retValue[i] = new ClusterInfoImpl(type, attachable);
		    }
		}
		return retValue;
	    } catch (final IOException ex) {
		final Tracer tracer = TracerFactory.getTracer(Cluster.class);
		tracer.error("I/O exception during reading cluster monitoring information.", ex);
	    } catch (final IllegalArgumentException ex) {
		final Tracer tracer = TracerFactory.getTracer(Cluster.class);
		tracer.error("Got illegal cluster type. ", ex);
	    }
	    return new ClusterInfo[0];
	}

	/**
	 * Returns null when neither search finds a match.
	 */
	public final Vm getVm(int processId) {
	    final ClusterInfo[] clusterInfo = this.getClusterInfo();
	    // first search for all native processes
	    for (int i = 0; i < clusterInfo.length; i++) {
		if (clusterInfo[i].isAttachable()
			&& clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS
			&& ((ProcessClusterInfo) clusterInfo[i]).getProcessId() == processId) {
		    // search for native process
		    final int vmIndex = 0;
		    // A process cluster is treated as holding a single VM at index 0, so the lookup uses
		    // index 0.
		    final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
		    final int uniqueId = ClusterNatives.getUniqueId(clusterTypeId, processId, vmIndex);
		    // A negative id ends the whole search with null, and the instance loop below is not
		    // tried for this process id.
		    if (uniqueId < 0) {
			return null;
		    }
		    return new VmImpl(clusterTypeId, processId, vmIndex, uniqueId);
		}
	    }
	    // now search for instances
	    for (int i = 0; i < clusterInfo.length; i++) {
		if (clusterInfo[i].isAttachable() && clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
		    final InstanceClusterInfo instanceInfo = (InstanceClusterInfo) clusterInfo[i];
		    // Each instance VM is asked for its current pid. A VM that turns invalid during the
		    // search raises InvalidVmException and is skipped.
		    final Vm[] vms = this.getVms(instanceInfo.getInstanceId());
		    for (int k = 0; k < vms.length; k++) {
			try {
			    if (vms[k].getStateInfo().getPid() != processId) {
				continue;
			    }
			    return vms[k];
			} catch (final InvalidVmException ex) {
			    // do nothing
			}
		    }
		}
	    }
	    return null;
	}

	public final Vm[] getVms(final int instanceId) {
	    // A result of -1 means the instance is unknown, so an empty array is returned.
	    final int maxVms = ClusterNatives.getMaxVms(instanceId);
	    if (maxVms == -1) {
		return new Vm[0];
	    }

	    int validVms = 0;
	    // The array is sized for the worst case and trimmed afterwards. For example, with maxVms 4
	    // where only indexes 1 and 3 resolve, rawVms becomes [v1, v3, null, null] and the result
	    // has length 2.
	    final Vm[] rawVms = new VmImpl[maxVms];
	    for (int i = 0; i < maxVms; i++) {
		final Vm actVm = this.getVmWithVmIndex(instanceId, i);
		if (actVm != null) {
		    rawVms[validVms] = actVm;
		    validVms++;
		}
	    }
	    final Vm[] result = new Vm[validVms];
	    System.arraycopy(rawVms, 0, result, 0, validVms);
	    return result;
	}

	private final Vm getVmWithVmIndex(int instanceId, int vmIndex) {
	    final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);

	    // Only -1 is treated as an empty slot here.
	    final int vmUniqueId = ClusterNatives.getUniqueId(clusterTypeId, instanceId, vmIndex);
	    if (vmUniqueId == -1) {
		return null;
	    }
	    return new VmImpl(clusterTypeId, instanceId, vmIndex, vmUniqueId);
	}

	/**
	 * Reads the private int field "pid" of the Process implementation class by reflection. It
	 * returns 0 when the class has no such field or access is refused.
	 */
	public final int getPid(Process process) {
	    int pid = 0;
	    try {
		final Field pidField = process.getClass().getDeclaredField("pid");
		pidField.setAccessible(true);
		pid = pidField.getInt(process);
	    } catch (NoSuchFieldException | IllegalAccessException e) {
		// do nothing
	    }
	    return pid;
	}

	public final void cleanSharedResources(int instanceId) {
	    // Releases native IPC resources for the instance, addressed by the instance cluster type
	    // index and the instance id.
	    final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
	    ClusterNatives.cleanIpc(clusterTypeId, instanceId);
	}
    }
}
