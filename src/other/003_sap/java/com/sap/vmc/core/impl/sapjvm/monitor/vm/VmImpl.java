/*
 * Represents one VM by its index and unique id and forwards queries and control actions to native
 * cluster calls. Each query asks ClusterNatives for a byte array using a cluster type, the cluster
 * id for the index, and the index. The cluster type is instance when JVM extensions are in use and
 * process otherwise. A null array raises InvalidVmException; otherwise a matching Impl class
 * parses the bytes, and an IOException during parsing is logged and yields null. Control methods
 * throw InvalidVmException when the native call returns false, while the profiling methods and
 * cancel do nothing or return fixed values.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.cluster.natives.ClusterNatives;
import com.sap.jvm.impl.monitor.vm.natives.VmNatives;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
import com.sap.vmc.core.impl.common.monitor.vm.Util;
import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;
import com.sap.vmc.core.monitor.vm.InvalidVmException;
import com.sap.vmc.core.monitor.vm.PortRange;
import com.sap.vmc.core.monitor.vm.Vm;
import com.sap.vmc.core.monitor.vm.VmDebugInfo;
import com.sap.vmc.core.monitor.vm.VmJITInfo;
import com.sap.vmc.core.monitor.vm.VmMemoryInfo;
import com.sap.vmc.core.monitor.vm.VmSnapshot;
import com.sap.vmc.core.monitor.vm.VmStateInfo;
import com.sap.vmc.core.monitor.vm.VmTimeInfo;
import com.sap.vmc.core.monitor.vm.VmTraceFlagsSet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The base implementation of a VM. Instances are not shared and there can be
 * multiple instances which identify the same VM.
 */
@Deprecated
public class VmImpl implements Vm {

    /**
     * The pair is stored unchecked, so the object can outlive the VM it names; staleness only
     * shows up through isValid or a failing native call.
     */
    protected VmImpl(int vmIndex, int vmUuid) {
        this.vmIndex = vmIndex;
        this.vmUniqueId = vmUuid;
    }

    /**
     * @see Vm#isValid()
     */
    public boolean isValid() {
        // Validity is decided natively from the index and unique id together; no Java-side state
        // is consulted.
        return VmNatives.isValid(this.vmIndex, this.vmUniqueId);
    }

    /**
     * @see Vm#getVmIndex()
     */
    public int getVmIndex() {
        return this.vmIndex;
    }

    /**
     * @see Vm#encode()
     */
    public String encode() {
        // Encoded on first call and cached; since index and id are final, the cached text always
        // matches them.
        if (this.encodedVm == null) {
            this.encodedVm = Util.encode(this.vmIndex, this.vmUniqueId);
        }
        return this.encodedVm;
    }

    private int getClusterTypeId() {
        // Maps the JVM-extensions setting to a cluster type, then to the configuration index that
        // every ClusterNatives call here takes as its first argument.
        ClusterType ct = VmNatives.useJvmExtensions() ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;
        return ClusterType.getConfigurationIndex(ct);
    }

    private int getClusterId() {
        // Looked up natively on every call rather than cached, so each request uses the current
        // mapping for this index.
        return VmNatives.getClusterId(this.vmIndex);
    }

    /**
     * @see Vm#getVmSnapshot()
     */
    public VmSnapshot getVmSnapshot() throws InvalidVmException {
        try {
            byte[] data = ClusterNatives.getVmSnapshot(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);

            // A null array from the native side is reported as InvalidVmException instead of being
            // parsed.
            if (data == null) {
                throw new InvalidVmException(this);
            }

            return new VmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException ioEx) {
            // Decoding errors are logged and turned into a null return, so callers must handle
            // both null and InvalidVmException.
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected error during reading the VM snapshot information.", ioEx);
            return null;
        }

    }

    /**
     * @see Vm#getMemoryInfo()
     */
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
        try {
            byte[] data = ClusterNatives.getVmMemoryInfo(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);

            // Same pattern as the snapshot query: null data means the VM cannot be read.
            if (data == null) {
                throw new InvalidVmException(this);
            }

            return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException ioEx) {
            // As with the other queries, the parse failure is logged and null is returned.
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected error during reading memory information.", ioEx);
            return null;
        }
    }

    /**
     * @see Vm#getTimeInfo()
     */
    public VmTimeInfo getTimeInfo() throws InvalidVmException {
        try {
            byte[] data = ClusterNatives.getVmTimeInfo(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);

            if (data == null) {
                throw new InvalidVmException(this);
            }

            return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException ioEx) {
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading time information.", ioEx);
            return null;
        }
    }

    /**
     * @see Vm#getStateInfo()
     */
    public VmStateInfo getStateInfo() throws InvalidVmException {
        try {
            byte[] data = ClusterNatives.getVmStateInfo(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);

            if (data == null) {
                throw new InvalidVmException(this);
            }

            return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException ioEx) {
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading state information.", ioEx);
            return null;
        }
    }

    /**
     * @see Vm#getDebugInfo()
     */
    public VmDebugInfo getDebugInfo() throws InvalidVmException {
        try {
            byte[] data = ClusterNatives.getVmDebugInfo(this.getClusterTypeId(), this.getClusterId(), this.vmIndex);

            if (data == null) {
                throw new InvalidVmException(this);
            }

            return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(data)));
        } catch (IOException ioEx) {
            Tracer tracer = TracerFactory.getTracer(VmImpl.class);
            tracer.error("Unexpected exception during reading debug information.", ioEx);
            return null;
        }
    }

    /**
     * @see Vm#getProfilingInfo()
     */
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        // Nothing is queried: the returned object always reports a null port range and port -1,
        // and no InvalidVmException is thrown.
        return new VmProfilingInfo() {
            public PortRange getDefaultProfilingPortRange() {
                return null;
            }


            public int getProfilingPort() {
                return -1;
            }
        };
    }

    /**
     * @see Vm#getJITInfo()
     */
    public VmJITInfo getJITInfo() throws InvalidVmException {
        // Built without any native call or validity check.
        return new VmJITInfoImpl();
    }

    public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
        // The buffer holds MAX_TRACE_CONSTANT + 1 ints; VmTrace.getFlags fills it from the flag
        // set and returns the count passed alongside it.
        int[] tmpFlags = new int[VmTraceFlagsSet.MAX_TRACE_CONSTANT + 1];
        int number = VmTrace.getFlags(traceFlags, tmpFlags);

        if (!ClusterNatives.setVmTraceFlags(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, tmpFlags, number)) {
            throw new InvalidVmException(this);
        }
    }

    public void setDefaultDebugPortRange(PortRange portRange) throws InvalidVmException {
        // The from and to ports are passed as separate ints; a null portRange fails with
        // NullPointerException before any native call.
        if (!ClusterNatives.setDefaultDebugPortRange(this.getClusterTypeId(), this.getClusterId(), this.vmIndex,
                                                     portRange.getFromPort(), portRange.getToPort())) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * Does nothing, even for a VM that is no longer valid.
     */
    public void setDefaultProfilingPortRange(PortRange portRange) throws InvalidVmException {
    }

    public String toString() {
        // Calling encode here also fills the cached encoding.
        return "[VM index=" + this.vmIndex + ", encoded=" + this.encode() + "]";
    }

    /**
     * Does nothing and never throws.
     */
    public void cancel() throws InvalidVmException {
    }

    public void exit(int exitCode) throws InvalidVmException {
        // The exit code is forwarded unchanged; a false result from the native call becomes
        // InvalidVmException.
        if (!ClusterNatives.exit(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, exitCode)) {
            throw new InvalidVmException(this);
        }
    }

    public void printStackDump() throws InvalidVmException {
        // Repeats getClusterTypeId and getClusterId inline, so a change to either helper must be
        // mirrored here.
        ClusterType ct = VmNatives.useJvmExtensions() ? ClusterType.CLUSTER_TYPE_INSTANCE : ClusterType.CLUSTER_TYPE_PROCESS;
        int clusterTypeId = ClusterType.getConfigurationIndex(ct);
        int clusterId = VmNatives.getClusterId(this.vmIndex);
        if (!ClusterNatives.printStackDump(clusterTypeId, clusterId, this.vmIndex, null)) {
            throw new InvalidVmException(this);
        }
    }

    public void startDebug(int suspendPolicy) throws InvalidVmException {
        // The suspend policy is checked before anything is sent, so a rejected value never reaches
        // the native call.
        com.sap.vmc.core.impl.sapjvm.monitor.vm.VmDebug.checkSuspendPolicy(suspendPolicy);
        if (!ClusterNatives.startDebug(this.getClusterTypeId(), this.getClusterId(), this.vmIndex, suspendPolicy)) {
            throw new InvalidVmException(this);
        }
    }

    public void stopDebug() throws InvalidVmException {
        // A false result from the native call is reported as InvalidVmException, as in the other
        // control methods.
        if (!ClusterNatives.stopDebug(this.getClusterTypeId(), this.getClusterId(), this.vmIndex)) {
            throw new InvalidVmException(this);
        }
    }

    /**
     * Does nothing; profiling is not started.
     */
    public void startProfiling() throws InvalidVmException {
    }

    /**
     * Does nothing, mirroring startProfiling.
     */
    public void stopProfiling() throws InvalidVmException {
    }


    /**
     * Slot index of the VM, passed to every native call.
     */
    private final int vmIndex;

    /**
     * Unique id that, with the index, is checked by isValid and encoded by encode.
     */
    private final int vmUniqueId;

    /**
     * Cached result of encode, null until first computed; not synchronized, so concurrent first
     * calls may each compute it.
     */
    private String encodedVm;
}
