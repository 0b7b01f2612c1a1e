package com.sap.jvm.inspector.cluster;

import com.sap.jvm.Capabilities;
import com.sap.jvm.impl.monitor.cluster.ClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.InstanceClusterInfoImpl;
import com.sap.jvm.impl.monitor.cluster.InstanceInfoImpl;
import com.sap.jvm.impl.monitor.cluster.ProcessClusterInfoImpl;
import com.sap.jvm.inspector.cluster.natives.ProfilingClusterNatives;
import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.InstanceInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.util.Tracer;
import com.sap.jvm.util.TracerFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * This class can be used to retrieve Information about the
 * process of the running VM.
 */
public class ProfilingCluster {
    /**
     * This is computed once at class load, so changing the system property later has no effect.
     * getClusterInfo, getVm and getVms delegate to Cluster only when this flag and
     * Capabilities.hasVmMonitoring() are both true.
     */
    private static final boolean useVmMonitoring = shouldUseVmMonitoring();
    /**
     * Get an array containing the monitoring information
     * about all running Vms.
     */
    public static ClusterInfo[] getClusterInfo() {
        if (useVmMonitoring && Capabilities.hasVmMonitoring()) {
            return Cluster.getClusterInfo();
        }

        // In the native layout, a leading int count is followed, per entry, by a boolean
        // attachable flag, an int type id and an int id, all big-endian as DataInputStream reads
        // them.
        byte[] data = ProfilingClusterNatives.getClusterInfo0();

        // A null buffer means there is no native data. The caller gets an empty array, never null.
        if (data == null) {
            return new ClusterInfo[0];
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(stream);

        // A read failure, such as a buffer shorter than the count promises, or an
        // IllegalArgumentException discards every entry parsed so far and yields an empty array.
        try {
            int numberElements = dataStream.readInt();
            ClusterInfo[] retValue = new ClusterInfo[numberElements];
            for (int i = 0; i < numberElements; ++i) {
                boolean attachable = dataStream.readBoolean();
                int typeId = dataStream.readInt();
                int id = dataStream.readInt();

                ClusterType type = ClusterType.getTypeForIndex(typeId);

                if (type == ClusterType.CLUSTER_TYPE_PROCESS) {
                    retValue[i] = new ProcessClusterInfoImpl(id, attachable);
                } else if (type == ClusterType.CLUSTER_TYPE_INSTANCE) {
                    retValue[i] = new InstanceClusterInfoImpl(id, attachable);
                } else {
                    // Types other than process and instance keep only their type and attachable
                    // flag. Their id is still read above, so the next entry stays aligned.
                    retValue[i] = new ClusterInfoImpl(type, attachable);
                }
            }
            return retValue;
        } catch (IOException ex) {
            Tracer tracer = TracerFactory.getTracer(Cluster.class);
            tracer.error("I/O exception during reading cluster monitoring information.", ex);
        } catch (IllegalArgumentException ex) {
            Tracer tracer = TracerFactory.getTracer(Cluster.class);
            tracer.error("Got illegal cluster type. ", ex);
        }

        return new ClusterInfo[0];
    }

    /**
     * Is equivalent to <tt>getProcessVm(pid) or getInstanceVm(vmIndex, instanceId)</tt>
     * if given <i>pid</i> is the same as <i>instancePid</i> from the returned <i>Vm</i> object
     * of <tt>getInstanceVm(vmIndex, instanceId)</tt>,
     * where <i>vmIndex</i> is the result of <tt>InstanceInfo.getVmIndex()</tt>
     * (<i>InstanceInfo</i> object from the array of <i>InstanceInfo</i> of
     * <tt>getInstanceInfo(instanceId)</tt>) and <i>instanceId</i>
     * is the result of <tt>ClusterInfo.getInstanceId()</tt>
     * (<i>ClusterInfo</i> object from the array of <i>ClusterInfo</i> of
     * <tt>getClusterInfo()</tt>). If there is no such <i>instanceId</i> or <i>vmIndex</i>,
     * <i>null</i> is returned.
     *
     * @param pid The pid to provide the <i>Vm</i> for.
     *
     * @return <i>null</i> if there is no such <i>instanceId</i> and <i>vmIndex</i> or a
     * <i>Vm</i> for the pid.
     */
    public static Vm getVm(int pid) {
        if (useVmMonitoring && Capabilities.hasVmMonitoring()) {
            return Cluster.getVm(pid);
        }

        ClusterInfo[] clusterInfo = getClusterInfo();
        for (int i = 0; i < clusterInfo.length; ++i) {
            // The first pass looks for an attachable process cluster whose own id is the pid. That
            // VM is addressed with VM index 0, as in getProcessVm.
            if (clusterInfo[i].isAttachable() && clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_PROCESS
                    && ((ProcessClusterInfo) clusterInfo[i]).getProcessId() == pid) {

                final int vmIndex = 0;
                final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
                return new ProfilingVmImpl(clusterTypeId, pid, vmIndex);
            }
        }

        // The second pass runs only if no process matched. It asks each attachable instance for
        // its live VMs and compares pids. A VM that turns invalid while being queried is skipped
        // and does not abort the search.
        for (int i = 0; i < clusterInfo.length; ++i) {
            if (clusterInfo[i].isAttachable() && clusterInfo[i].getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
                InstanceClusterInfo instanceInfo = (InstanceClusterInfo) clusterInfo[i];
                Vm[] vms = getVms(instanceInfo.getInstanceId());
                for (int k = 0; k < vms.length; ++k) {
                    try {
                        if (vms[k].getStateInfo().getPid() != pid) {
                            continue;
                        }
                        return vms[k];
                    } catch (InvalidVmException ex) {
                        // VM is not valid
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the <i>Vm</i> associated with the given <i>pid</i>.
     *
     * @param pid The pid to provide the <i>Vm</i> for.
     *
     * @return a <i>Vm</i> for the pid.
     */
    public static Vm getProcessVm(int pid) {
        // No native check is made here. The returned Vm may already be invalid, and its info
        // getters then throw InvalidVmException.
        final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);
        final int vmIndex = 0;
        return new ProfilingVmImpl(clusterTypeId, pid, vmIndex);
    }

    /**
     * Returns the <i>Vm</i> associated with the given vm instance
     * and index in the instance.
     */
    public static Vm getInstanceVm(int vmIndex, int instanceId) {
        final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
        // The argument order differs from the constructor: instanceId is passed as the cluster id,
        // ahead of vmIndex.
        return new ProfilingVmImpl(clusterTypeId, instanceId, vmIndex);
    }

    /**
     * Get all running VM instances for a given instance id.
     * Please note that starting a VM will increment the instance counter and
     * therefore you won't get the same instance twice.
     *
     * You should call this method immediately before
     * you try to attach to a VM!
     *
     * @return An array (possibly empty) of all Vms for the given instance.
     */
    public static Vm[] getVms(int instanceId) {
        if (useVmMonitoring && Capabilities.hasVmMonitoring()) {
            return Cluster.getVms(instanceId);
        }

        // A result of -1 means the instance is unknown. Otherwise indices 0 to maxVms-1 are each
        // probed, and only those reporting valid are kept.
        int maxVms = ProfilingClusterNatives.getMaxVms0(instanceId);

        if (maxVms == -1) {
            return new Vm[0];
        }

        int validVms = 0;
        Vm[] rawVms = new ProfilingVmImpl[maxVms];

        for (int i = 0; i < maxVms; ++i) {
            Vm actVm = getVmWithVmIndex(instanceId, i);
            if (actVm != null) {
                rawVms[validVms] = actVm;
                validVms++;
            }
        }

        // The array is trimmed to the valid count, so position k need not be VM index k. For
        // example, maxVms 4 with only indices 1 and 3 valid gives a two-element array holding
        // indices 1 and 3.
        Vm[] result = new Vm[validVms];
        System.arraycopy(rawVms, 0, result, 0, validVms);

        return result;
    }

    /**
     * Get the detailed information about all VMs of a given instance id.
     *
     * @return An array (possibly empty) of the information about all Vms for the given instance.
     */
    public static InstanceInfo[] getInstanceInfo(int instanceId) {
        // This always reads native data and is never routed through Cluster, whatever the
        // monitoring flag says.
        byte[] data = ProfilingClusterNatives.getClusterDetailedInfo0(instanceId);

        if (data == null) {
            return new InstanceInfo[0];
        }

        ByteArrayInputStream stream = new ByteArrayInputStream(data);
        DataInputStream dataStream = new DataInputStream(stream);

        try {
            // The leading count only sizes the list. The real end of the data is the first
            // negative VM index, so the count and the number of entries read need not agree.
            int maxNumberElements = dataStream.readInt();

            ArrayList<InstanceInfo> instanceVms = new ArrayList<InstanceInfo>(maxNumberElements);

            // a negative vm index terminates the list
            while (true) {
                int vmIndex = dataStream.readInt();

                if (vmIndex < 0) {
                    break;
                }
                int pid = dataStream.readInt();
                int uniqueId = dataStream.readInt();

                instanceVms.add(new InstanceInfoImpl(pid, vmIndex, uniqueId));
            }

            return instanceVms.toArray(new InstanceInfo[] {});
        } catch (IOException ex) {
            Tracer tracer = TracerFactory.getTracer(Cluster.class);
            tracer.error("I/O exception during reading detailed instance information.", ex);

            return new InstanceInfo[0];
        } catch (IndexOutOfBoundsException e) {
            Tracer tracer = TracerFactory.getTracer(Cluster.class);
            tracer.error("Index exception during reading detailed instance information", e);
            return new InstanceInfo[0];
        }
    }

    /**
     * This probes a single index and returns null when the native side reports no valid VM there.
     */
    private static Vm getVmWithVmIndex(int instanceId, int vmIndex) {
        final int clusterTypeId = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_INSTANCE);
        Vm vm = new ProfilingVmImpl(clusterTypeId, instanceId, vmIndex);
        if (vm.isValid()) {
            return vm;
        }
        return null;
    }

    /**
     * Since every platform is treated as supported, the result is just the boolean system property
     * com.sap.jvm.profiling.vm.monitoring, which is false when unset.
     */
    private static boolean shouldUseVmMonitoring() {
        if (isSupportedClusterLibraryPlatform()) {
            return Boolean.getBoolean("com.sap.jvm.profiling.vm.monitoring");
        }

        return true;
    }

    private static boolean isSupportedClusterLibraryPlatform() {
        // every platform is treated as supported
        return true;
    }
}
