/*
 * Exposes the running JVM's own monitoring operations as one object, whose identity values are
 * fetched from native code once, during class initialisation. Each public method first calls
 * MonitoringPermission.checkPermission and then delegates to a matching static native method.
 * Queries mostly need READ, actions mostly need EXECUTE, and only setCoreSizeToMax and
 * changeCommandLineFlags need WRITE. The raw getters return native byte or int arrays without
 * decoding them. The three protected attach-operation hooks all go through one instance native
 * method that returns a byte array.
 */
package com.sap.jvm.impl.extensions.vm;

import com.sap.jvm.monitor.MonitoringPermission;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CurrentVmImpl extends ClusteredVmBase {

    /* state is maintained in C++ code ==> there is only one instance */
    public static final CurrentVmImpl currVm = new CurrentVmImpl();

    /**
     * Returns the same object as the public currVm field; this class never creates a second
     * instance.
     */
    public static CurrentVmImpl get() {
        return currVm;
    }

    private static native boolean useJvmExtensions0();
    private static native int getCurrentClusterId0();
    private static native int getCurrentVmIndex0();
    private static native long getCurrentPid0();
    private static native int getCurrentUniqueId0();
    
    /**
     * These return encoded data straight from native code, and the *Raw getters pass the arrays to
     * callers undecoded.
     */
    private static native byte[] getVmSnapshot0();
    private static native byte[] getMemoryInfo0();
    private static native byte[] getTimeInfo0();
    private static native byte[] getStateInfo0();
    private static native byte[] getStartInfo0();
    private static native byte[] getDebugInfo0();
    private static native byte[] getProfilingInfo0();
    /**
     * Trace flags travel as a plain int array; setTraceFlags0 also takes an explicit count and
     * reports success as a boolean.
     */
    private static native int[] getTraceFlags0();
    private static native boolean setTraceFlags0(int[] flags, int size);
    
    /**
     * A false result means the native side rejected the range, which setDefaultDebugPortRange
     * turns into InvalidVmException.
     */
    private static native boolean setDefaultDebugPortRange0(int fromPort, int toPort);
    private static native void exit0(int status);
    private static native void forceGc0();
    private static native void forceMaxGc0();
    private static native void dumpSafepointState0();
    /**
     * The boolean is the only difference between startDebug and startLocalDebug.
     */
    private static native void startDebug0(int suspendPolicy, boolean synchServer);
    private static native void stopDebug0();
    private static native boolean attachServerIsStarted0();
    private static native void startAttachServer0();
    private static native String getVirtualizationInfo0();
    private static native void stopCommandLineProfiling0();
    private static native void setCoreSizeToMax0();
    private static native void changeCommandLineFlags0(String cmdLine);
    
    /**
     * The five native identity queries run in argument order and their results go to
     * ClusteredVmBase. The type is CLUSTER_TYPE_INSTANCE when useJvmExtensions0 returns true and
     * CLUSTER_TYPE_PROCESS otherwise. Because this runs during static initialisation, an exception
     * here fails loading of the class itself.
     */
    private CurrentVmImpl() { 
        super(useJvmExtensions0() ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS,
              getCurrentClusterId0(), getCurrentVmIndex0(), getCurrentUniqueId0(), getCurrentPid0());
    }
    
    /**
     * After the permission check, the answer for the current VM is always true.
     */
    @Override
    public boolean isValid() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return true;
    }

    @Override
    public byte[] getVmSnapshotRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getVmSnapshot0();
    }

    @Override
    public byte[] getMemoryInfoRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getMemoryInfo0();
    }

    @Override
    public byte[] getTimeInfoRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getTimeInfo0();
    }

    @Override
    public byte[] getStateInfoRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getStateInfo0();
    }
    
    @Override
    public byte[] getStartInfoRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getStartInfo0();
    }

    @Override
    public byte[] getDebugInfoRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getDebugInfo0();
    }

    @Override
    public byte[] getProfilingInfoRaw() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getProfilingInfo0();
    }

    @Override
    public void setDefaultDebugPortRange(final PortRange range) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // A null range throws NullPointerException before any native call. The two ports are
        // passed unchanged, and a false result becomes InvalidVmException carrying this VM.
        if (! setDefaultDebugPortRange0(range.getFromPort(), range.getToPort()))
            throw new InvalidVmException(this);
    }

    @Override
    public void exit(int exitCode) {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        exit0(exitCode);
    }

    @Override
    public void forceGc() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        forceGc0();
    }

    @Override
    public void forceMaxGc() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        forceMaxGc0();
    }

    @Override
    public void dumpSafepointState() throws InvalidVmException {
        // Unlike the other actions in this class, this one demands only READ permission.
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        dumpSafepointState0();
    }

    @Override
    public void startDebug(final SuspendPolicy suspendPolicy) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // The policy is reduced to its index, and false is passed as synchServer where
        // startLocalDebug passes true; a null policy throws NullPointerException before the native
        // call.
        startDebug0(suspendPolicy.getIndex(), false);
    }

    @Override
    public void startLocalDebug(final SuspendPolicy suspendPolicy) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        startDebug0(suspendPolicy.getIndex(), true);
    }

    @Override
    public void stopDebug() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        stopDebug0();
    }

    @Override
    public boolean attachServerIsStarted() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return attachServerIsStarted0();
    }

    /**
     * No check of attachServerIsStarted happens here; once the permission check passes, the native
     * start is always called.
     */
    @Override
    public void startAttachServer() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        startAttachServer0();
    }

    @Override
    public String getVirtualizationInfo() {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getVirtualizationInfo0();
    }

    @Override
    public void stopCommandLineProfiling() {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        stopCommandLineProfiling0();
    }

    @Override
    public void setCoreSizeToMax() {
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        setCoreSizeToMax0();
    }

    @Override
    public void changeCommandLineFlags(String flags) {
        MonitoringPermission.checkPermission(MonitoringPermission.WRITE_PERMISSION);
        // The flags go to native code as one string, with no parsing or null check on the Java
        // side.
        changeCommandLineFlags0(flags);
    }

    @Override
    public int[] getTraceFlagsRaw() throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.READ_PERMISSION);
        return getTraceFlags0();
    }

    @Override
    public void setTraceFlagsRaw(int[] flags, int count) throws InvalidVmException {
        MonitoringPermission.checkPermission(MonitoringPermission.EXECUTE_PERMISSION);
        // count is passed alongside the array rather than derived from flags.length; a false
        // result becomes InvalidVmException.
        if (! setTraceFlags0(flags, count))
            throw new InvalidVmException(this);
    }
    
    @Override
    protected InputStream executeAttachOperationReturnStream(MonitorOperation operation, String... args)
            throws IOException {
        // The whole reply is already in memory before the caller reads its first byte, since the
        // stream only wraps the returned array.
        return new ByteArrayInputStream(executeAttachOperation(operation.getOperationID(), args));
    }
    
    @Override
    protected byte[] executeAttachOperationReturnArray(MonitorOperation operation, String... args)
            throws IOException {
        return executeAttachOperation(operation.getOperationID(), args);
    }
    
    @Override
    protected void executeAttachOperationVoid(MonitorOperation operation, String... args) throws IOException {
        // The returned bytes are discarded, so only an IOException from the native call reaches
        // the caller.
        executeAttachOperation(operation.getOperationID(), args);
    }
    
    /**
     * This is an instance method, unlike the static natives above; all three attach hooks reach
     * native code through it with the operation's ID string and the args array.
     */
    private native byte[] executeAttachOperation(String operationID, String... args) throws IOException;
}
