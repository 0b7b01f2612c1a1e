/*
 * A handle to one VM. The info getters return separate views (snapshot, memory, time, state, JIT,
 * debug and profiling), and the control methods act on the VM. Every method except isValid,
 * getVmIndex and encode declares the checked InvalidVmException, so the compiler requires callers
 * to handle it whatever isValid returned.
 */
package com.sap.vmc.core.monitor.vm;

import com.sap.vmc.core.monitor.profiling.VmProfilingInfo;

/**
 * A VM of the VM container that can be monitored and controlled: snapshots, debugging, profiling, tracing.
 */
public interface Vm {
    boolean isValid();
    int getVmIndex();
    String encode();
    VmSnapshot getVmSnapshot() throws InvalidVmException;
    VmMemoryInfo getMemoryInfo() throws InvalidVmException;
    VmTimeInfo getTimeInfo() throws InvalidVmException;
    VmStateInfo getStateInfo() throws InvalidVmException;
    VmJITInfo getJITInfo() throws InvalidVmException;
    VmDebugInfo getDebugInfo() throws InvalidVmException;
    VmProfilingInfo getProfilingInfo() throws InvalidVmException;
    void cancel() throws InvalidVmException;
    void exit(int exitCode) throws InvalidVmException;
    void printStackDump() throws InvalidVmException;
    void setTraceFlags(VmTraceFlagsSet traceFlags) throws InvalidVmException;
    void startDebug(int suspendPolicy) throws InvalidVmException;
    void stopDebug() throws InvalidVmException;
    /**
     * Port ranges for debugging and profiling are set separately and read back through
     * getDebugInfo and getProfilingInfo respectively.
     */
    void setDefaultDebugPortRange(PortRange range) throws InvalidVmException;
    void startProfiling() throws InvalidVmException;
    void stopProfiling() throws InvalidVmException;
    void setDefaultProfilingPortRange(PortRange range) throws InvalidVmException;
}
