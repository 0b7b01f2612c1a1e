/*
 * Represents one VM inside a cluster and forwards monitoring and control requests to static native
 * methods. A VM is addressed by the cluster type's configuration index, a cluster-or-process id
 * and a VM index. Each public operation first checks a MonitoringPermission, then calls its native
 * counterpart and turns a null or false result into InvalidVmException. The protected dump
 * fallbacks instead return the native result to the caller unchanged. Attach-based operations
 * share one lazily created HotSpotVirtualMachine connection, found by pid, and a cached answer on
 * whether dump operations are supported.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.tracing.Trace;
import com.sun.tools.attach.AttachNotSupportedException;
import com.sun.tools.attach.VirtualMachine;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import sun.tools.attach.HotSpotVirtualMachine;

/**
 * Final subclass whose identity fields (clusterOrProcessId, vmIndex, vmUniqueId) and pid come from
 * ClusteredVmBase; every native call here is addressed through getClusterTypeId() plus those
 * fields.
 */
public final class ClusteredVmImpl extends ClusteredVmBase {

    /**
     * Attach connection cached after the first successful attach(); null until then and never
     * reset here, so every later executeCommand reuses it. Reads and writes happen inside
     * synchronized methods on this instance.
     */
    private HotSpotVirtualMachine attachedVm = null;

    /**
     * Sticky failure marker: once an attach attempt throws or yields a non-HotSpot object, every
     * later attach() throws at once without trying again. Nothing in this class clears it.
     */
    private boolean attachFailed = false;

    /**
     * Cached result of the "supportdump" query; only meaningful once supportsDumpInitialized is
     * true.
     */
    private boolean supportsDump = false;

    /**
     * Marks that supportsDump has been computed. supportsDumpOperations is not synchronized, so
     * two first calls running at the same time may both run the query.
     */
    private boolean supportsDumpInitialized = false;

    /**
     * Asks the native layer for both the unique id and the pid of the slot. Both are derived from
     * the cluster type's configuration index, not the ClusterType object itself.
     */
    public ClusteredVmImpl(ClusterType clusterType, int clusterOrProcessId, int vmIndex) {
        super(clusterType, clusterOrProcessId, vmIndex, getUniqueId0(ClusterType.getConfigurationIndex(clusterType),
            clusterOrProcessId, vmIndex), getPid0(ClusterType.getConfigurationIndex(clusterType), clusterOrProcessId,
                                                  vmIndex));
    }

    /**
     * Takes the unique id from the caller but still looks up the pid natively. The stored id is
     * later handed to isValid0 together with the slot coordinates.
     */
    public ClusteredVmImpl(ClusterType clusterType, int clusterOrProcessId, int vmIndex, int uniqueID) {
        super(clusterType, clusterOrProcessId, vmIndex, uniqueID, getPid0(ClusterType.getConfigurationIndex(clusterType),
            clusterOrProcessId, vmIndex));
    }

    /* ----------------------------Implementation of overrides -------------------------------- */

    @Override
    public boolean isValid() {
        // Query methods need READ_PERMISSION, control methods EXECUTE_PERMISSION, and
        // setCoreSizeToMax and changeCommandLineFlags need WRITE_PERMISSION. The check runs before
        // any native call, so a denied caller never reaches the VM.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // Unlike the raw getters, this returns the native answer directly and never throws
        // InvalidVmException.
        return isValid0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, this.vmUniqueId);
    }

    @Override
    public byte[] getVmSnapshotRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // A null array is the native layer's only failure signal. It is reported as
        // InvalidVmException, so callers never receive null from the raw getters.
        byte[] rawData = getVmSnapshot0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (rawData == null) {
            throw new InvalidVmException(this);
        }
        return rawData;
    }

    @Override
    public byte[] getMemoryInfoRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // Same null-to-exception pattern as the snapshot getter; only the native source differs.
        byte[] rawData = getMemoryInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (rawData == null) {
            throw new InvalidVmException(this);
        }
        return rawData;
    }

    @Override
    public byte[] getTimeInfoRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // Time data follows the same contract: null from native becomes InvalidVmException.
        byte[] rawData = getTimeInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (rawData == null) {
            throw new InvalidVmException(this);
        }
        return rawData;
    }

    @Override
    public byte[] getStateInfoRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // State data follows the same contract.
        byte[] rawData = getStateInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (rawData == null) {
            throw new InvalidVmException(this);
        }
        return rawData;
    }

    @Override
    public byte[] getStartInfoRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // Start data follows the same contract.
        byte[] rawData = getStartInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (rawData == null) {
            throw new InvalidVmException(this);
        }
        return rawData;
    }

    @Override
    public byte[] getDebugInfoRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // Debug data follows the same contract.
        byte[] rawData = getDebugInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (rawData == null) {
            throw new InvalidVmException(this);
        }
        return rawData;
    }

    @Override
    public byte[] getProfilingInfoRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // Profiling data follows the same contract.
        byte[] rawData = getProfilingInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (rawData == null) {
            throw new InvalidVmException(this);
        }
        return rawData;
    }

    /* ---------------------- Potentially harmful Control Operations via Cluster API ---------------------- */

    @Override
    synchronized public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
        // The method is synchronized on this instance, the same monitor as attach() and
        // executeCommand(), so it cannot interleave with them on one object. A null range fails
        // with NullPointerException before the native call. Both ports are passed unchanged.
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        if (!setDefaultDebugPortRange0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, range.getFromPort(),
            range.getToPort())) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void exit(int exitCode) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The exit code is passed unchanged. A false result means the native layer could not reach
        // the VM, and it is reported as InvalidVmException.
        if (!exit0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, exitCode)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void forceGc() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // forceGc and forceMaxGc differ only in which native method they call.
        if (!forceGc0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void forceMaxGc() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        if (!forceMaxGc0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void dumpSafepointState() throws InvalidVmException {
        // Only READ_PERMISSION is required here, although the call makes the target VM produce
        // output.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        if (!dumpSafepointState0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void startDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // startDebug and startLocalDebug share startDebug0. The last argument is false here and
        // true for the local variant. getIndex() turns the policy into the int the native side
        // expects.
        if (!startDebug0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, suspendPolicy.getIndex(), false)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void startLocalDebug(SuspendPolicy suspendPolicy) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Local variant of startDebug: the same native call with the local flag set to true.
        if (!startDebug0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, suspendPolicy.getIndex(), true)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void stopDebug() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Stopping debug also maps a false native result to InvalidVmException.
        if (!stopDebug0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public boolean attachServerIsStarted() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // The native boolean is returned as is. Although InvalidVmException is declared, this
        // method never throws it.
        return attachServerIsStarted0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
    }

    @Override
    public void startAttachServer() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Starting the attach server goes through the cluster API, not through attach(), so it
        // does not touch attachedVm or attachFailed.
        if (!startAttachServer0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public String getVirtualizationInfo() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // The native string is returned without a null check, so callers must handle whatever the
        // native side yields.
        return getVirtualizationInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
    }

    @Override
    public void stopCommandLineProfiling() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // Needs EXECUTE_PERMISSION; a false native result becomes InvalidVmException.
        if (!stopCommandLineProfiling0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void setCoreSizeToMax() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        // Needs WRITE_PERMISSION rather than EXECUTE_PERMISSION.
        if (!setCoreSizeToMax0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public void changeCommandLineFlags(String flags) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        // The flags string is handed to the native layer unparsed; this method does not validate
        // it.
        if (!changeCommandLineFlags0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, flags)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    public int[] getTraceFlagsRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        // A null flag array is treated as an unreachable VM, like the byte getters.
        int[] flags = getTraceFlags0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
        if (flags == null) {
            throw new InvalidVmException(this);
        }
        return flags;
    }

    @Override
    public void setTraceFlagsRaw(int[] flags, int count) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // count is passed alongside the array and is not checked against flags.length here.
        if (!setTraceFlags0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, flags, count)) {
            throw new InvalidVmException(this);
        }
    }

    @Override
    protected boolean printStackDumpFallback(String info) {
        // Each fallback logs at debug level and then returns the native boolean without throwing,
        // leaving the caller to decide what a false result means.
        Trace.get(ClusteredVmImpl.class).debug("Trying printStackDump fallback via cluster API.");
        return printStackDump0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, info);
    }

    @Override
    protected boolean dumpHeapFallback(String info) {
        Trace.get(ClusteredVmImpl.class).debug("Trying dumpHeap fallback via cluster API.");
        // The info string is forwarded unchanged to the native heap dump.
        return dumpHeap0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, info);
    }

    @Override
    protected boolean dumpGcHistoryFallback() {
        Trace.get(ClusteredVmImpl.class).debug("Trying dumpGcHistory fallback via cluster API.");
        // Returns the native result directly, like every other fallback.
        return dumpGcHistory0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
    }

    @Override
    protected boolean dumpClassStatisticFallback(boolean detailed) {
        Trace.get(ClusteredVmImpl.class).debug("Trying dumpClassStatistic fallback via cluster API.");
        // detailed is passed into the native parameter named type.
        return dumpClassStatistic0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, detailed);
    }

    @Override
    protected boolean dumpDllInformationFallback() {
        Trace.get(ClusteredVmImpl.class).debug("Trying dumpDllInformation fallback via cluster API.");
        // Returns the native result directly, like every other fallback.
        return dumpDllInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
    }

    @Override
    protected boolean dumpCodeblobsFallback(String methodName, boolean showDetails) {
        Trace.get(ClusteredVmImpl.class).debug("Trying dumpCodeblobs fallback via cluster API.");
        // Method name and detail flag are forwarded unchanged.
        return dumpCodeBlobs0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex, methodName, showDetails);
    }

    @Override
    protected boolean dumpHsErrorInfoFallback() {
        Trace.get(ClusteredVmImpl.class).debug("Trying dumpHsErrorInfo fallback via cluster API.");
        // Returns the native result directly, like every other fallback.
        return dumpHsErrorInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
    }

    @Override
    protected boolean dumpSymbolInfoFallback() {
        Trace.get(ClusteredVmImpl.class).debug("Trying dumpSymbolInfo fallback via cluster API.");
        // Returns the native result directly, like every other fallback.
        return dumpSymbolInfo0(getClusterTypeId(), this.clusterOrProcessId, this.vmIndex);
    }

    @Override
    protected InputStream executeAttachOperationReturnStream(MonitorOperation operation, String... args)
            throws AttachNotSupportedException, IOException {
        // The stream is returned unread and unclosed, so the caller owns closing it.
        return executeCommand(operation, args);
    }

    @Override
    protected byte[] executeAttachOperationReturnArray(MonitorOperation operation, String... args)
            throws AttachNotSupportedException, IOException {

        // Try-with-resources closes the command stream even if a read throws. The output is copied
        // in chunks until read returns -1. For example, 20000 bytes might arrive as reads of 8192,
        // 8192 and 3616.
        try (BufferedInputStream stream = new BufferedInputStream(executeCommand(operation, args))) {

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int bytesRead;
            while ((bytesRead = stream.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
            return out.toByteArray();
        }
    }

    @Override
    protected void executeAttachOperationVoid(MonitorOperation operation, String... args)
            throws AttachNotSupportedException, IOException {
        // Output is discarded. The stream is only closed, and only if one was returned.
        InputStream is = executeCommand(operation, args);
        if (is != null) {
            is.close();
        }
    }

    /**
     * Synchronized, so attaching and running a command happen under one lock per instance, and
     * commands on one instance never overlap.
     */
    private synchronized InputStream executeCommand(MonitorOperation operation, String... args)
            throws AttachNotSupportedException, IOException {

        HotSpotVirtualMachine myAttachedVm = attach();
        // The cast makes the String array pass as the varargs array itself, not as a single
        // element wrapped in a new Object array.
        return myAttachedVm.executeCommand(operation.getOperationID(), (Object[]) args);
    }

    private synchronized HotSpotVirtualMachine attach() throws AttachNotSupportedException, IOException {
        // Fast path: reuse the cached connection.
        if (this.attachedVm != null) {
            return this.attachedVm;
        }

        // After any earlier failure the attach is not retried; a new exception with the pid in its
        // message is thrown instead.
        if (this.attachFailed) {
            throw new AttachNotSupportedException("Prior attempt to attach to VM with pid " + getPid() + " failed.");
        }

        VirtualMachine hotspotVM = null;
        try {
            // The pid is attached as its decimal string, e.g. pid 4711 becomes "4711".
            hotspotVM = VirtualMachine.attach(Long.toString(getPid()));
        } catch (AttachNotSupportedException | IOException e) {
            // Failure is recorded before rethrowing the same exception, so every later call takes
            // the fast-fail branch.
            this.attachFailed = true;
            throw e;
        }

        // Only a HotSpotVirtualMachine offers the executeCommand call used above. Any other type
        // is treated as a failed attach and marked as sticky.
        if (hotspotVM instanceof HotSpotVirtualMachine) {
            this.attachedVm = (HotSpotVirtualMachine) hotspotVM;
            return this.attachedVm;
        }
        else {
            this.attachFailed = true;
            throw new AttachNotSupportedException("Could not attach to target VM, resulting object is of type "
                    + hotspotVM.getClass());
        }
    }

    @Override
    protected boolean supportsDumpOperations() {
        // The query runs only while the flag is unset. After that, the cached value is returned.
        if (!this.supportsDumpInitialized) {
            try {
                List<String> asw = performOperation(MonitorOperation.HAS_OPERATION, "supportdump");
                // Support is true only if the first answer line starts with "true". For example,
                // ["true"] gives true, while ["false"] or an empty list gives false.
                this.supportsDump = asw.size() > 0 && asw.get(0).startsWith("true");
            } catch (IOException e) {
                // An IOException is logged and treated as no support. Because the flag is set
                // below regardless, the query is not repeated.
                Trace.get(ClusteredVmImpl.class)
                        .error(e, "Unexpected error when checking if Vm supports dump operations.");
                this.supportsDump = false;
            }
        }
        // Set outside the if and after the catch, so even a failed query counts as initialized.
        this.supportsDumpInitialized = true;
        return this.supportsDump;
    }

    /* --------------------------------------- Native Method Definitions --------------------------------------- */
    private static native int getUniqueId0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    /**
     * The pid is returned as a long and passed to the base class; attach() later uses it.
     */
    private static native long getPid0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    /**
     * Receives the unique id as well as the slot coordinates.
     */
    private static native boolean isValid0(int configurationIndex, int clusterOrProcessId, int vmIndex, int vmUniqueId);

    /**
     * The data getters return null on failure, which the public methods turn into
     * InvalidVmException.
     */
    private static native byte[] getVmSnapshot0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native byte[] getMemoryInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native byte[] getTimeInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native byte[] getStateInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native byte[] getStartInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native byte[] getDebugInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native byte[] getProfilingInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native int[] getTraceFlags0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    /**
     * count travels with the flag array to the native side.
     */
    private static native boolean setTraceFlags0(int configurationIndex, int clusterOrProcessId, int vmIndex,
                                                 int[] flags, int count);

    private static native boolean setDefaultDebugPortRange0(int configurationIndex, int clusterOrProcessId,
                                                            int vmIndex, int fromPort, int toPort);

    private static native boolean exit0(int configurationIndex, int clusterOrProcessId, int vmIndex, int exitCode);

    private static native boolean printStackDump0(int configurationIndex, int clusterOrProcessId, int vmIndex,
                                                  String info);

    private static native boolean dumpHeap0(int configurationIndex, int clusterOrProcessId, int vmIndex, String info);

    private static native boolean forceGc0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean forceMaxGc0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean dumpGcHistory0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean dumpClassStatistic0(int configurationIndex, int clusterOrProcessId, int vmIndex,
                                                      boolean type);

    private static native boolean dumpDllInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean dumpCodeBlobs0(int configurationIndex, int clusterOrProcessId, int vmIndex,
                                                 String methodName, boolean detail);

    private static native boolean dumpHsErrorInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean dumpSymbolInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean dumpSafepointState0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    /**
     * local separates startLocalDebug (true) from startDebug (false).
     */
    private static native boolean startDebug0(int configurationIndex, int clusterOrProcessId, int vmIndex,
                                              int suspendPolicyIndex, boolean local);

    private static native boolean stopDebug0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean attachServerIsStarted0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean startAttachServer0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    /**
     * The only native method here that returns a String; its result is passed straight back to
     * callers.
     */
    private static native String getVirtualizationInfo0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean stopCommandLineProfiling0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    private static native boolean setCoreSizeToMax0(int configurationIndex, int clusterOrProcessId, int vmIndex);

    /**
     * The flags string is passed through unchanged.
     */
    private static native boolean changeCommandLineFlags0(int configurationIndex, int clusterOrProcessId, int vmIndex,
                                                          String flags);
}
