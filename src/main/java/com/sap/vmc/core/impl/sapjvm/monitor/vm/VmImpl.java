/*
 * Adapts a ClusteredVm to the Vm interface, forwarding most calls to the wrapped VM and
 * translating what comes back. The snapshot, memory, time, state and debug getters fetch a raw
 * byte array from the wrapped VM, wrap it in a DataInputStream and let the matching Impl
 * constructor parse it. A com.sap.jvm InvalidVmException is rethrown as this package's
 * InvalidVmException carrying this adapter, while an IOException from parsing is logged through a
 * Tracer and yields null. JIT and profiling info are produced without consulting the wrapped VM,
 * and cancel and the profiling controls do nothing; the wrapped VM is the only state and is fixed
 * at construction.
 */
package com.sap.vmc.core.impl.sapjvm.monitor.vm;

import com.sap.jvm.impl.monitor.cluster.ClusteredVm;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;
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
 * The default implementation of the Vm interface
 * @see Vm
 */
@Deprecated
public class VmImpl implements Vm {

    /**
     * Initializes this VmImpl delegating to the given VM
     * @param realVm the real VM
     */
    protected VmImpl(ClusteredVm realVm) {
        // Every other method dereferences realVm, so callers such as the factory must pass a
        // non-null VM.
        this.realVm = realVm;
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#isValid()
     */
    public boolean isValid() {
        return realVm.isValid();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getVmIndex()
     */
    public int getVmIndex() {
        return realVm.getVmIndex();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#encode()
     */
    public String encode() {
        return realVm.encode();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getVmSnapshot()
     */
    public VmSnapshot getVmSnapshot() throws InvalidVmException {
        try {
            // VmSnapshotImpl reads the whole snapshot from the byte array, so the raw layout
            // produced by the wrapped VM must match the order of its reads.
            return new VmSnapshotImpl(new DataInputStream(new ByteArrayInputStream(realVm.getVmSnapshotRaw())));
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	// Only this adapter is handed to the new exception, so callers can tell which Vm
        	// became invalid.
        	throw new InvalidVmException(this);
        } catch (IOException e) {
        	final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
    		// Parsing failures are not propagated; the caller receives null and must check for it.
    		tracer.error("Unexpected error during reading the VM snapshot information.", e);
    		return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getMemoryInfo()
     */
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
        try {
            // Same pattern as getVmSnapshot: raw bytes from the wrapped VM are parsed by
            // VmMemoryInfoImpl.
            return new VmMemoryInfoImpl(new DataInputStream(new ByteArrayInputStream(realVm.getMemoryInfoRaw())));
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        } catch (IOException e) {
        	final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
    		tracer.error("Unexpected error during reading memory information.", e);
    		return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getTimeInfo()
     */
    public VmTimeInfo getTimeInfo() throws InvalidVmException {
        try {
            // VmTimeInfoImpl parses the raw time bytes; an IOException again results in a logged
            // error and null.
            return new VmTimeInfoImpl(new DataInputStream(new ByteArrayInputStream(realVm.getTimeInfoRaw())));
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        } catch (IOException e) {
        	final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
    		tracer.error("Unexpected exception during reading time information.", e);
    		return null;
       }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getStateInfo()
     */
    public VmStateInfo getStateInfo() throws InvalidVmException {
        try {
            // VmStateInfoImpl parses the raw state bytes with the same error mapping as the other
            // getters.
            return new VmStateInfoImpl(new DataInputStream(new ByteArrayInputStream(realVm.getStateInfoRaw())));
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        } catch (IOException e) {
        	final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
    		tracer.error("Unexpected exception during reading state information.", e);
    		return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getJITInfo()
     */
    public VmJITInfo getJITInfo() throws InvalidVmException {
        // Built without touching the wrapped VM, so this works even for a VM that is no longer
        // valid.
        return new VmJITInfoImpl();
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getDebugInfo()
     */
    public VmDebugInfo getDebugInfo() throws InvalidVmException {
        try {
            // VmDebugInfoImpl reads a boolean, two ints for the port range, the debug state, the
            // debug port and a discarded UTF string, so the raw bytes must hold exactly these in
            // that order.
            return new VmDebugInfoImpl(new DataInputStream(new ByteArrayInputStream(realVm.getDebugInfoRaw())));
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        } catch (IOException e) {
        	final Tracer tracer = TracerFactory.getTracer(VmImpl.class);
    		tracer.error("Unexpected exception during reading debug information.", e);
    		return null;
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#getProfilingInfo()
     */
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        // Profiling values are fixed: no default port range (null) and port -1, regardless of the
        // wrapped VM.
        return new VmProfilingInfo() {

			/* (non-Javadoc)
			 * @see com.sap.vmc.core.monitor.profiling.VmProfilingInfo#getDefaultProfilingPortRange()
			 */
			public PortRange getDefaultProfilingPortRange() {
				return null;
			}

			/* (non-Javadoc)
			 * @see com.sap.vmc.core.monitor.profiling.VmProfilingInfo#getProfilingPort()
			 */
			public int getProfilingPort() {
				return -1;
			}

        };
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#cancel()
     */
    public void cancel() throws InvalidVmException {
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#exit(int)
     */
    public void exit(int exitCode) throws InvalidVmException {
        try {
            // The exit code is passed through unchanged to the wrapped VM.
            realVm.exit(exitCode);
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#printStackDump()
     */
    public void printStackDump() throws InvalidVmException {
        try {
            // Unlike the other control methods, an IOException here is what gets mapped to
            // InvalidVmException.
            realVm.printStackDump();
        } catch (IOException e) {
        	throw new InvalidVmException(this);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#setTraceFlags(com.sap.vmc.core.monitor.vm.VmTraceFlagsSet)
     */
    public void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException {
        // Sized MAX_TRACE_CONSTANT + 1 so that a flag whose value equals MAX_TRACE_CONSTANT still
        // has a slot; VmTrace.getFlags fills the array and returns a count that is passed along
        // with it.
        int []tmpFlags = new int[VmTraceFlagsSet.MAX_TRACE_CONSTANT + 1];
    	int number = VmTrace.getFlags(traceFlags, tmpFlags);
        try {
			realVm.setTraceFlagsRaw(tmpFlags, number);
		} catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
			throw new InvalidVmException(this);
		}
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#startDebug(int)
     */
    public void startDebug(int suspendPolicy) throws InvalidVmException {
        try {
            // The int policy is converted through SuspendPolicy.getByIndex, so it must be an index
            // that enum lookup accepts.
            realVm.startDebug(SuspendPolicy.getByIndex(suspendPolicy));
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#stopDebug()
     */
    public void stopDebug() throws InvalidVmException {
        try {
            realVm.stopDebug();
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#setDefaultDebugPortRange(com.sap.vmc.core.monitor.vm.PortRange)
     */
    public void setDefaultDebugPortRange(PortRange range) throws InvalidVmException {
        try {
            // Copies the from and to ports into the lower-level PortRange type; a null range fails
            // before the wrapped VM is called.
            realVm.setDefaultDebugPortRange(new com.sap.jvm.monitor.vm.PortRange(range.getFromPort(), range.getToPort()));
        } catch (com.sap.jvm.monitor.vm.InvalidVmException e) {
        	throw new InvalidVmException(this);
        }
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#startProfiling()
     */
    public void startProfiling() throws InvalidVmException {
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#stopProfiling()
     */
    public void stopProfiling() throws InvalidVmException {
    }

    /* (non-Javadoc)
     * @see com.sap.vmc.core.monitor.vm.Vm#setDefaultProfilingPortRange(com.sap.vmc.core.monitor.vm.PortRange)
     */
    public void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException {
    }

    @Override
    public String toString() {
        // Both parts come from the wrapped VM, since encode() itself forwards to realVm.
        return "[VM index=" + realVm.getVmIndex() + ", encoded=" + encode() + "]";
    }
    
    private final ClusteredVm realVm;
    
}
