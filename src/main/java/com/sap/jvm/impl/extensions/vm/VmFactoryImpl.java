package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.impl.extensions.WithExtensionsNativeLib;
import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.impl.monitor.thread.DeadlockImpl;
import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.thread.Deadlock;
import com.sap.jvm.monitor.vm.ExtendedVmSnapshot;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorInfo;
import com.sap.jvm.monitor.vm.ThreadAppInfo;
import com.sap.jvm.monitor.vm.ThreadIoInfo;
import com.sap.jvm.monitor.vm.ThreadMemoryInfo;
import com.sap.jvm.monitor.vm.ThreadSnapshot;
import com.sap.jvm.monitor.vm.ThreadStateInfo;
import com.sap.jvm.monitor.vm.ThreadTimeInfo;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmFactory;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.tracing.Trace;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * This class is the implementation for
 * {@link com.sap.jvm.monitor.vm.VmFactory VmFactory}.
 *
 */
public class VmFactoryImpl extends WithExtensionsNativeLib implements VmFactory.VmFactoryInterface {

    /**
     * {@link #get() get()} returns this field.
     */
    private static final VmFactoryImpl theFactory = new VmFactoryImpl();

    /**
     * The cluster type used for the VMs created by this factory.
     */
    private static final ClusterType MY_CLUSTER_TYPE =
        useJvmExtensions0() ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;

    /**
     * The cluster or process id used for the VMs created by this factory.
     */
    private static final int MY_CLUSTER_OR_PROCESS_ID = getCurrentClusterId0();

    /**
     * Returns the one shared instance. The native cluster type and id lookups below run once, when
     * this class is initialized, and are fixed for the life of the process.
     */
    public static VmFactoryImpl get() {
        return theFactory;
    }

    /**
     * Private constructor.
     */
    private VmFactoryImpl() {
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getCurrentVm()
     */
    public Vm getCurrentVm() {
        return CurrentVmImpl.get();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getAllVms()
     */
    public ClusteredVm[] getAllVms() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        ClusteredVm currentVm = CurrentVmImpl.get();
        // The native maximum bounds the index scan. rawVms is sized for the worst case and is
        // trimmed at the end. If the maximum is 0, the result is an empty array.
        int maxVms = getMaxVmsInCurrentCluster0();
        int validVms = 0;
        ClusteredVm[] rawVms = new ClusteredVm[maxVms];
        //look for all VMs using their index
        for (int i = 0; i < maxVms; i++) {
            // The current VM is taken as is, without the native validity checks, and its existing
            // instance is reused. Every other index goes through getVmWithVmIndex, which yields
            // null for a free or stale slot.
            if (i == currentVm.getVmIndex()) {
                //add the current VM
                rawVms[validVms] = currentVm;
                validVms++;
            } else {
                //look for another VM with the index i
                ClusteredVm actVm = getVmWithVmIndex(i);
                if (actVm != null) {
                    //store the other VM
                    rawVms[validVms] = actVm;
                    validVms++;
                }
            }
        }
        // Copies only the filled prefix, so the result holds no null entries. VMs appear in
        // ascending index order.
        ClusteredVm[] result = new ClusteredVm[validVms];
        System.arraycopy(rawVms, 0, result, 0, validVms);
        return result;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#decodeVmHandle(java.lang.String)
     */
    public ClusteredVmImpl decodeVmHandle(String encodedVmHandle) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // A handle is eight hex digits of VM index, a '-' at position 8, then at least one hex
        // digit of unique id. For example, "0000000a-1f" decodes to index 10 and unique id 31.
        // Shorter input, or input without the dash, yields null. The permission check runs first,
        // so a caller without READ permission gets the security failure even for malformed input.
        if (encodedVmHandle.length() < 10 || encodedVmHandle.charAt(8) != '-') {
            //if the passed encodedVmHandle is corrupted
            //return null
            return null;
        }
        String vmIndexPart = encodedVmHandle.substring(0,8);
        // Takes everything after the dash, so the unique id part has no fixed width.
        String uniqueIdPart = encodedVmHandle.substring(9);
        try {
            // Both parts must fit a signed int in radix 16. Non-hex text, or a value above
            // 7fffffff, throws NumberFormatException and ends in the null return below. The handle
            // carries no cluster identity: the decoded VM always gets this factory's cluster type
            // and id.
            return new ClusteredVmImpl(MY_CLUSTER_TYPE, MY_CLUSTER_OR_PROCESS_ID,
                    Integer.parseInt(vmIndexPart, 16),
                    Integer.parseInt(uniqueIdPart, 16));
        } catch (NumberFormatException e) {
            //if the parsing of the passed encodedVmHandle fails
            //return null
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#encodeVmHandle()
     */
    public String encodeVmHandle() {
        return CurrentVmImpl.get().encode();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getVmSnapshot()
     */
    public ExtendedVmSnapshot getVmSnapshot() {
        // The permission check happens in getExtendedVmSnapshotRaw. A read failure of the native
        // byte data is traced, and null is returned instead of an exception.
        try {
            return new ExtendedVmSnapshotImpl(new DataInputStream(
                    new ByteArrayInputStream(getExtendedVmSnapshotRaw())));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected error reading the VM snapshot information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getVmMemoryInfo()
     */
    public VmMemoryInfo getVmMemoryInfo() {
        // An InvalidVmException from the current VM is traced and turned into a null result. The
        // same rule holds for the time, state, start, debug and profiling getters below.
        try {
            return CurrentVmImpl.get().getMemoryInfo();
        } catch (InvalidVmException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected error reading the VM memory information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getVmTimeInfo()
     */
    public VmTimeInfo getVmTimeInfo() {
        try {
            return CurrentVmImpl.get().getTimeInfo();
        } catch (InvalidVmException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected error reading the VM time information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getVmStateInfo()
     */
    public VmStateInfo getVmStateInfo() {
        try {
            return CurrentVmImpl.get().getStateInfo();
        } catch (InvalidVmException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected error reading the VM state information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getVmStartInfo()
     */
    public VmStartInfo getVmStartInfo() {
        try {
            return CurrentVmImpl.get().getStartInfo();
        } catch (InvalidVmException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected error reading the VM start information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getVmDebugInfo()
     */
    public VmDebugInfo getVmDebugInfo() {
        try {
            return CurrentVmImpl.get().getDebugInfo();
        } catch (InvalidVmException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected error reading the VM debug information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getVmProfilingInfo()
     */
    public VmProfilingInfo getVmProfilingInfo() {
        try {
            return CurrentVmImpl.get().getProfilingInfo();
        } catch (InvalidVmException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected error reading the VM profiling information.");
            return null;
        }
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getAllThreadIds()
     */
    public long[] getAllThreadIds() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // The ids follow the order of the native thread array. That array lists only the threads
        // alive at the moment of the call.
        Thread[] threads = getAllThreads0();
        long[] threadIds = new long [threads.length];
        for (int i = 0; i < threadIds.length; ++i) {
            threadIds[i] = threads[i].getId();
        }
        return threadIds;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThread(long)
     */
    public Thread getThread(long threadId) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);

        //first check if threadId is the current thread
        if (threadId == Thread.currentThread().getId()) {
            return Thread.currentThread();
        }

        //iterate over all live threads to see if 'threadId' exists
        Thread[] allThreads = getAllThreads0();
        // A linear scan over the live threads. An id of a thread that has ended, or was never
        // used, yields null, and every long-id overload below inherits that null.
        for (Thread thread : allThreads) {
            if (thread.getId() == threadId) {
                return thread;
            }
        }

        //return null if no matching thread was found
        return null;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getAllThreadSnapshots()
     */
    public ThreadSnapshot[] getAllThreadSnapshots() {
        // The permission check is inside getAllThreadSnapshotsRaw. A parse failure is traced and
        // gives null, not an empty array.
        try {
            return ThreadSnapshotImpl.readThreadSnapshots(new DataInputStream(
                    new ByteArrayInputStream(getAllThreadSnapshotsRaw())));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e,
                    "Unexpected exception during reading thread snapshot information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadSnapshot(java.lang.Thread)
     */
    public ThreadSnapshot getThreadSnapshot(Thread thread) {
        byte[] threadSnapshotRaw = getThreadSnapshotRaw(thread);
        if (threadSnapshotRaw == null) {
            return null;
        }
        try {
            return new ThreadSnapshotImpl(new DataInputStream(
                    new ByteArrayInputStream(threadSnapshotRaw)));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e,
                    "Unexpected exception while reading thread snapshot information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadSnapshot(long)
     */
    public ThreadSnapshot getThreadSnapshot(long threadId) {
        // The id is resolved through getThread, so only live threads can be looked up. The same
        // resolution applies to the other long-id overloads.
        return getThreadSnapshot(getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadTimeInfo(java.lang.Thread)
     */
    public ThreadTimeInfo getThreadTimeInfo(Thread thread) {
        try {
            return new ThreadTimeInfoImpl(new DataInputStream(
                    new ByteArrayInputStream(getThreadTimeInfoRaw(thread))));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e,
                    "Unexpected exception while reading thread timeinformation.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadTimeInfo(long)
     */
    public ThreadTimeInfo getThreadTimeInfo(long threadId) {
        return getThreadTimeInfo(getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadMemoryInfo(java.lang.Thread)
     */
    public ThreadMemoryInfo getThreadMemoryInfo(Thread thread) {
        try {
            return new ThreadMemoryInfoImpl(new DataInputStream(
                    new ByteArrayInputStream(getThreadMemoryInfoRaw(thread))));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e,
                    "Unexpected exception while reading thread memory information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadMemoryInfo(long)
     */
    public ThreadMemoryInfo getThreadMemoryInfo(long threadId) {
        return getThreadMemoryInfo(getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadStateInfo(java.lang.Thread)
     */
    public ThreadStateInfo getThreadStateInfo(Thread thread) {
        try {
            return new ThreadStateInfoImpl(new DataInputStream(
                    new ByteArrayInputStream(getThreadStateInfoRaw(thread))));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e,
                    "Unexpected exception while reading thread state information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadStateInfo(long)
     */
    public ThreadStateInfo getThreadStateInfo(long threadId) {
        return getThreadStateInfo(getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadAppInfo(java.lang.Thread)
     */
    public ThreadAppInfo getThreadAppInfo(Thread thread) {
        try {
            return new ThreadAppInfoImpl(new DataInputStream(
                    new ByteArrayInputStream(getThreadAppInfoRaw(thread))));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e,
                    "Unexpected exception while reading thread application information.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadAppInfo(long)
     */
    public ThreadAppInfo getThreadAppInfo(long threadId) {
        return getThreadAppInfo(getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadIoInfo(java.lang.Thread)
     */
    public ThreadIoInfo getThreadIoInfo(Thread thread) {
        // Unlike the other per-thread getters, this one calls the native method directly and
        // checks its result for null before parsing.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (thread == null) {
            return null;
        }
        byte [] threadIoInfoRaw = getThreadIoInfo0(thread);
        if (threadIoInfoRaw == null) {
            //should not happen
            Trace.get(VmFactoryImpl.class).error(() -> "Call to getThreadIoInfo0 for thread " + thread + " returned null.");
            return null;
        }
        try {
            return new ThreadIoInfoImpl(new DataInputStream(new ByteArrayInputStream(threadIoInfoRaw)));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected exception while reading thread Io statistics.");
            return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadIoInfo(long)
     */
    public ThreadIoInfo getThreadIoInfo(long threadId) {
        return getThreadIoInfo(getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getCurrentThreadNetworkTraffic()
     */
    public long[] getCurrentThreadNetworkTraffic() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // The native call fills entries 0 and 1 of this fresh array. A false return means nothing
        // was filled, and null is returned instead of the zeros.
        long[] values = new long[2];
        return getCurrentThreadNetworkTraffic0(values)? values : null;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#resetThreadStackDumpCounters()
     */
    public void resetThreadStackDumpCounters() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Resets only the calling thread's counters. It needs EXECUTE permission, not READ.
        resetStatistics0(Thread.currentThread());
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadTag()
     */
    public short getThreadTag() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getTagForCurrentThread0();
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadTag(java.lang.Thread)
     */
    public short getThreadTag(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (thread == null) {
            // A null thread is rejected here. Because of this, getThreadTag(long) throws
            // NullPointerException for an id with no live thread, while setThreadTag(long, short)
            // quietly does nothing.
            throw new NullPointerException("The parameter \"thread\" is null.");
        }
        return getTagForThread0(thread);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getThreadTag(long)
     */
    public short getThreadTag(long threadId) {
        return getThreadTag(getThread(threadId));
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#setThreadTag(short)
     */
    public void setThreadTag(short tag) {
        // Changing a tag needs WRITE permission, while reading one needs READ.
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        setTagForCurrentThread0(tag);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#setThreadTag(java.lang.Thread, short)
     */
    public void setThreadTag(Thread thread, short tag) {
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        if (thread == null) {
            throw new NullPointerException("The parameter \"thread\" is null.");
        }
        setTagForThread0(thread, tag);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#setThreadTag(long, short)
     */
    public void setThreadTag(long threadId, short tag) {
        Thread thread = getThread(threadId);
        //ignore ids of threads which are not alive
        if (thread != null) {
            setThreadTag(thread, tag);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#findDeadlocks()
     */
    public Deadlock[] findDeadlocks() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        try {
            // Unlike most getters here, a read failure gives an empty array rather than null.
            // Callers can iterate over the result without a null check.
            return DeadlockImpl.readDeadlocks(new DataInputStream(
                    new ByteArrayInputStream(findDeadlocks0())));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected exception during reading deadlocks.");
            return new Deadlock[0];
        }
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.monitor.vm.VmFactory.VmFactoryInterface#getMonitorInfo()
     */
    public MonitorInfo[] getMonitorInfo() {
        // The permission check is inside getMonitorInfoRaw. A read failure gives null.
        try {
            return MonitorInfoImpl.readMonitorInfos(new DataInputStream(
                    new ByteArrayInputStream(getMonitorInfoRaw())));
        } catch (IOException e) {
            Trace.get(VmFactoryImpl.class).error(e, "Unexpected exception during reading monitor information.");
            return null;
        }
    }

//  -------------------------------------------------------
//  "protected" methods
//  -------------------------------------------------------

    public byte[] getExtendedVmSnapshotRaw() {
        // These raw accessors are public and are called from outside this class. Each one
        // therefore checks READ permission itself, before any null check, so a caller without
        // permission is refused even when the argument is null.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getExtendedVmSnapshot0();
    }

    public byte[] getAllThreadSnapshotsRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getAllThreadSnapshots0();
    }

    public byte[] getThreadSnapshotRaw(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (thread == null) {
            // A null thread gives null without calling native code.
            return null;
        }
        return getThreadSnapshot0(thread);
    }

    public byte[] getThreadTimeInfoRaw(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (thread == null) {
            return null;
        }
        return getThreadTimeInfo0(thread);
    }

    public byte[] getThreadMemoryInfoRaw(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (thread == null) {
            return null;
        }
        return getThreadMemoryInfo0(thread);
    }

    public byte[] getThreadStateInfoRaw(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (thread == null) {
            return null;
        }
        return getThreadStateInfo0(thread);
    }

    public byte[] getThreadAppInfoRaw(Thread thread) {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (thread == null) {
            return null;
        }
        return getThreadAppInfo0(thread);
    }

    public byte[] getMonitorInfoRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getMonitorInfo0();
    }

//  -------------------------------------------------------
//  private methods
//  -------------------------------------------------------

    /**
     * Gets the VM of the current cluster with the given index.
     * @param vmIndex the VM index
     * @return the VM or {@code null} if there is no valid VM with this index
     */
    private static ClusteredVmImpl getVmWithVmIndex(int vmIndex) {
        //check whether the 'vmIndex' is valid
        if (!isVmIndexValidInCurrentCluster0(vmIndex)) {
            // The index is checked before the unique id is looked up, so the native lookup only
            // sees indexes that belong to the current cluster.
            return null;
        }
        int vmUniqueId = getUniqueIdInCurrentCluster0(vmIndex);
        // -1 is the native sentinel for an index outside the current cluster.
        if (vmUniqueId == -1) {
            //the current vmIndex is not valid
            return null;
        }
        //check whether the VM with the returned index and Unique ID is valid
        if (!isVmValidInCurrentCluster0(vmIndex, vmUniqueId)) {
            return null;
        }
        return new ClusteredVmImpl(MY_CLUSTER_TYPE,
                                   MY_CLUSTER_OR_PROCESS_ID,
                                   vmIndex,
                                   vmUniqueId);
    }

//  -------------------------------------------------------
//  native methods
//  -------------------------------------------------------

    /**
     * Checks if monitoring APIs can use JVM extensions. 
     * @return {@code true} if JVM extensions can be used, {@code false} 
     * otherwise
     */
    private static native boolean useJvmExtensions0();
    
    /**
     * Gets the cluster id over which a JVM can be cluster or a process can be
     * identified
     * @return the cluster id
     */
    private static native int getCurrentClusterId0();
    
    /**
     * Gets the maximum number of JVM in the current cluster
     *
     */
    private static native int getMaxVmsInCurrentCluster0();

    /**
     * Gets the Unique ID for passed VM index 
     * @param vmIndex the VM index
     * @return the  Unique ID or -1 if cluster index doesn't belong to the
     * current cluster.
     */
    private static native int getUniqueIdInCurrentCluster0(int vmIndex);
    
    /**
     * Check if passed VM index belongs to the current cluster 
     * @param vmIndex the VM index
     * @return {@code true} if cluster index belongs to the current cluster 
     */
    private static native boolean isVmIndexValidInCurrentCluster0(int vmIndex);

    /**
     * Check if JVM or a process, which can be identified using VM index and
     * Unique ID, belongs to the current cluster or is alive in the current
     * system 
     * @param vmIndex the VM index
     * @param uniqueId the Unique ID
     * @return {@code true} if VM index and Unique belongs corresponds to a
     * valid cluster or is alive in the current system 
     */
    private static native boolean isVmValidInCurrentCluster0(int vmIndex, int uniqueId);

    /**
     * Get the VM snapshot.
     * @return the VM snapshot.
     */
    private static native byte[] getExtendedVmSnapshot0();
    
    /**
     * Get array of live threads in current process.
     * @return array of live threads in current process.
     */
    private static native Thread[] getAllThreads0();

    /**
     * Get the data for all thread snapshots.
     * @return the data for all thread snapshots.
     */
    private static native byte[] getAllThreadSnapshots0();
    
    /**
     * Get the data for a thread snapshot.
     * @param thread the thread.
     * @return the data for a thread snapshot.
     */
    private static native byte[] getThreadSnapshot0(Thread thread);

    /**
     * Get the data for thread time information.
     * @param thread the thread.
     * @return the data for thread time information.
     */
    private static native byte[] getThreadTimeInfo0(Thread thread);

    /**
     * Get the data for thread memory information.
     * @param thread the thread.
     * @return the data for thread memory information.
     */
    private static native byte[] getThreadMemoryInfo0(Thread thread);

    /**
     * Get the data for thread state information.
     * @param thread the thread.
     * @return the data for thread state information.
     */
    private static native byte[] getThreadStateInfo0(Thread thread);

    /**
     * Get the data for thread application information.
     * @param thread the thread.
     * @return the data for thread application information.
     */
    private static native byte[] getThreadAppInfo0(Thread thread);
    
    /**
     * Get the data for thread io information.
     * @param thread the thread.
     * @return the data for thread io information.
     */
    private static native byte[] getThreadIoInfo0(Thread thread);

    /**
     * Get network statistics of the current thread.
     * @param values the values of the first two entries of which are set by
     *        this method.
     * @return true if the values were set
     */
    private static native boolean getCurrentThreadNetworkTraffic0(long[] values);

    /**
     * Reset the statistics counters of the passed thread.
     * 
     * @param thread the Thread.
     */
    private static native void resetStatistics0(Thread thread);

   /**
    * Get the tag for this thread.
    * @return the tag for this thread.
    */
   private static native short getTagForCurrentThread0();

   /**
    * Get the tag for the thread 'thread'.
    * @param thread the thread.
    * @return the tag for the thread 'thread'.
    */
   private static native short getTagForThread0(Thread thread);

   /**
    * Set the tag for this thread.
    * @param tag the tag for this thread.
    */
   private static native void setTagForCurrentThread0(short tag);

   /**
    * Set the tag for the thread 'thread'.
    * @param thread the thread for which the tag should be set.
    * @param tag the tag to set.
    */
   private static native void setTagForThread0(Thread thread, short tag);

   /**
    * Get deadlock data.
    * @return deadlock data.
    */
   private static native byte[] findDeadlocks0();

   /**
    * Get monitor data.
    * @return monitor data.
    */
   private static native byte[] getMonitorInfo0();

}
