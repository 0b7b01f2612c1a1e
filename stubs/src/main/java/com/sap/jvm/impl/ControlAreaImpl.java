package com.sap.jvm.impl;

import com.sap.jvm.monitor.cluster.ClusterType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the vendor JVM's control area, the host-wide table in which each VM of a process or
 * instance cluster publishes its start, state, time, memory and debugging info. The natives of
 * {@code ProfilingClusterNatives} in the stand-in library libsapjvm_inspector (stubs/src/main/c)
 * hand on to these methods, which answer in the natives' byte layouts. On a standard JDK each
 * local JVM is a process cluster of one VM (index 0), described by its jvmstat perf data
 * ({@link PerfData}); there are no instance clusters. What no JDK tells is "not available": -1 for
 * numbers, unknown debugging state, and false for the operations (exit, debugging on demand).
 */
public final class ControlAreaImpl {

    private static final int PROCESS = ClusterType.getConfigurationIndex(ClusterType.CLUSTER_TYPE_PROCESS);

    private ControlAreaImpl() {
    }

    private interface Writer {
        void write(DataOutputStream out) throws IOException;
    }

    private static byte[] bytes(Writer writer) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writer.write(out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** The VM of a process cluster, or null if there is none. */
    private static PerfData vm(int clusterTypeId, int id, int vmIndex) {
        return clusterTypeId == PROCESS && vmIndex == 0 ? PerfData.of(id) : null;
    }

    /** A count, then for each cluster: attachable, cluster type, process id. */
    public static byte[] getClusterInfo() {
        List<PerfData> vms = PerfData.all();
        return bytes(out -> {
            out.writeInt(vms.size());
            for (PerfData vm : vms) {
                out.writeBoolean(true);
                out.writeInt(PROCESS);
                out.writeInt(vm.pid);
            }
        });
    }

    public static int getUniqueId(int clusterTypeId, int id, int vmIndex) {
        return vm(clusterTypeId, id, vmIndex) == null ? -1 : id;
    }

    /** No instance clusters. */
    public static int getMaxVms(int instanceId) {
        return -1;
    }

    public static boolean isValidVm(int clusterTypeId, int id, int vmIndex) {
        return vm(clusterTypeId, id, vmIndex) != null;
    }

    /** No instance clusters. */
    public static byte[] getClusterDetailedInfo(int instanceId) {
        return null;
    }

    /** Not available: the JDK cannot make another JVM exit with a given code. */
    public static boolean exit(int clusterTypeId, int id, int vmIndex, int exitCode) {
        return false;
    }

    /** Debugging on demand: not available. */
    public static boolean startDebug(int clusterTypeId, int id, int vmIndex, int suspendPolicy) {
        return false;
    }

    public static boolean stopDebug(int clusterTypeId, int id, int vmIndex) {
        return false;
    }

    /** On demand, default port range, state (0: unknown), port, client, local only. */
    public static byte[] getVmDebugInfo(int clusterTypeId, int id, int vmIndex) {
        return vm(clusterTypeId, id, vmIndex) == null ? null : bytes(out -> {
            out.writeBoolean(false);
            out.writeInt(-1);
            out.writeInt(-1);
            out.writeInt(0);
            out.writeInt(-1);
            out.writeUTF("");
            out.writeBoolean(false);
        });
    }

    /** VM index, pid, trace flags ended by -1. */
    public static byte[] getVmStateInfo(int clusterTypeId, int id, int vmIndex) {
        return vm(clusterTypeId, id, vmIndex) == null ? null : bytes(out -> {
            out.writeInt(vmIndex);
            out.writeInt(id);
            out.writeInt(-1);
        });
    }

    /**
     * VM version, working directory, VM flags and VM arguments (separated by \1), Java command
     * line, VM tag, split Java command line, jar main class, with monitor board, with metaspace.
     */
    public static byte[] getVmStartInfo(int clusterTypeId, int id, int vmIndex) {
        PerfData vm = vm(clusterTypeId, id, vmIndex);
        return vm == null ? null : bytes(out -> {
            out.writeUTF(orEmpty(vm.string("java.property.java.vm.version")));
            out.writeUTF(orEmpty(vm.workingDir()));
            out.writeUTF(String.join("\1", vm.words("java.rt.vmFlags")));
            out.writeUTF(String.join("\1", vm.words("java.rt.vmArgs")));
            out.writeUTF(String.join(" ", vm.command()));
            out.writeUTF("");
            out.writeUTF("");
            out.writeUTF(vm.jarFile() == null ? "" : orEmpty(vm.mainClass()));
            out.writeBoolean(true);
            out.writeBoolean(true);
        });
    }

    /** CPU, system, user and elapsed time in microseconds. */
    public static byte[] getVmTimeInfo(int clusterTypeId, int id, int vmIndex) {
        PerfData vm = vm(clusterTypeId, id, vmIndex);
        return vm == null ? null : bytes(out -> {
            for (long time : vm.cpuTimes()) {
                out.writeLong(time);
            }
            out.writeLong((System.currentTimeMillis() - vm.number("sun.rt.createVmBeginTime")) * 1000L);
        });
    }

    /**
     * Consumption (used) and allocation (committed) of all, heap, class and code memory, shared
     * memory, GC counts and times, shortage counters, after-GC sizes and maximum sizes, padded to
     * 28 longs. What the perf data does not hold (code and shared memory, GC times, shortages) is 0.
     */
    public static byte[] getVmMemoryInfo(int clusterTypeId, int id, int vmIndex) {
        PerfData vm = vm(clusterTypeId, id, vmIndex);
        return vm == null ? null : bytes(out -> {
            long heapUsed = vm.sum("sun\\.gc\\.generation\\.\\d+\\.space\\.\\d+\\.used");
            long heapCommitted = vm.sum("sun\\.gc\\.generation\\.\\d+\\.capacity");
            long oldGen = vm.sum("sun\\.gc\\.generation\\.1\\.space\\.\\d+\\.used");
            long[] longs = {
                heapUsed + vm.number("sun.gc.metaspace.used"), heapUsed, vm.number("sun.gc.metaspace.used"), 0,
                heapCommitted + vm.number("sun.gc.metaspace.capacity"), heapCommitted, vm.number("sun.gc.metaspace.capacity"), 0,
                0, 0, 0, 0,
                vm.sum("sun\\.gc\\.collector\\.[01]\\.invocations"), vm.number("sun.gc.collector.1.invocations"),
                0, 0, 0, 0, 0 };
            for (long l : longs) {
                out.writeLong(l);
            }
            for (int i = 0; i < 5; i++) {
                out.writeInt(0);
            }
            out.writeLong(oldGen);
            out.writeLong(vm.number("sun.gc.metaspace.used"));
            out.writeLong(vm.number("sun.gc.generation.1.maxCapacity"));
            out.writeLong(vm.number("sun.gc.metaspace.maxCapacity"));
            // padding to the 28 longs that the other readers of this block take
            out.write(new byte[224 - out.size()]);
        });
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
