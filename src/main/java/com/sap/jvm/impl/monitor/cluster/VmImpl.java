/*
 * Stands in for a Vm while holding only four identity ints and an encoded string. Each monitoring,
 * debugging, profiling and dump operation writes a debug trace line through logDummy and then does
 * nothing or returns null, false, or, for isValid, true. Only getVmIndex, encode and toString
 * return state, and none of them logs. No method touches a VM process, and none of the declared
 * IOException or InvalidVmException cases is ever thrown.
 */
package com.sap.jvm.impl.monitor.cluster;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.MonitorOperation;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmProfilingInfo;
import com.sap.jvm.monitor.vm.VmSnapshot;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmStateInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Stub implementation - not functional.
 * @see Vm
 */
@Deprecated
@SuppressWarnings("PMD.LinguisticNaming")
public final class VmImpl implements Vm, Serializable {

    /**
     * Required by "Serializable".
     */
    private static final long serialVersionUID = 2072741186907505792L;

    private final int clusterTypeId;

    private final int clusterId;

    private final int vmIndex;

    private final int vmUniqueId;

    /**
     * Not final and not set by the constructor, so it keeps whatever value it holds, null by
     * default, and encode and toString pass that value through.
     */
    private String encodedVm;

    /**
     * Constructor.
     *
     * @param clusterTypeIdParam the cluster type of the vm
     * @param clusterIdParam the id of the cluster this vm belongs to
     * @param vmIndexParam the vm index
     * @param vmUniqueIdParam the unique vm id
     */
    protected VmImpl(final int clusterTypeIdParam,
            final int clusterIdParam,
            final int vmIndexParam,
            final int vmUniqueIdParam) {

        // There are no range checks, so negative ids, or ids repeated across instances, are stored
        // as given.
        this.clusterTypeId = clusterTypeIdParam;
        this.clusterId = clusterIdParam;
        this.vmIndex = vmIndexParam;
        this.vmUniqueId = vmUniqueIdParam;
    }

    /**
     * Builds the message from getClass() inside a lambda passed to the trace call, so every stub
     * produces the same line naming this class.
     */
    private void logDummy() {
        Trace.get(getClass())
        .debug(() -> "Dummy implementation of "
                + getClass()
                + ", method should not be called.");
    }

    /**
     * The dump request and, in the overload, its parameter are ignored, and no file is written.
     */
    @Override
    public void dumpHeap() throws IOException {
        logDummy();
    }

    @Override
    public void dumpHeap(final String param) throws IOException {
        logDummy();
    }


    /**
     * Returns the stored field directly, and nothing derives it from the four identity ints.
     */
    @Override
    public String encode() {
        return encodedVm;
    }

    /**
     * The status code is dropped, and nothing is stopped.
     */
    @Override
    public void exit(final int status) throws InvalidVmException {
        logDummy();
    }

    @Override
    public void forceGc() throws InvalidVmException {
        logDummy();
    }

    @Override
    public void forceMaxGc() throws InvalidVmException {
        logDummy();
    }

    @Override
    public void dumpGcHistory() throws IOException {
        logDummy();
    }

    @Override
    public void dumpDllInformation() throws IOException {
        logDummy();
    }

    @Override
    public void dumpClassStatistic() throws IOException {
        logDummy();
    }


    @Override
    public void dumpDetailedClassStatistic() throws IOException {
        logDummy();
    }

    /**
     * Both filter and verbose are ignored.
     */
    @Override
    public void dumpCodeblobs(final String filter, final boolean verbose)
            throws IOException {

        logDummy();
    }

    @Override
    public void dumpSymbolInfo() throws IOException {
        logDummy();
    }

    @Override
    public void dumpSafepointState() throws InvalidVmException {
        logDummy();
    }

    @Override
    public void dumpHsErrorInfo() throws IOException {
        logDummy();
    }
    
    /**
     * Info getters return null rather than an info object, so a caller that reads fields from the
     * result must check for null first.
     */
    @Override
    public VmDebugInfo getDebugInfo() throws InvalidVmException {
        logDummy();
        return null;
    }


    @Override
    public VmProfilingInfo getProfilingInfo() throws InvalidVmException {
        logDummy();
        return null;
    }

    @Override
    public VmMemoryInfo getMemoryInfo() throws InvalidVmException {
        logDummy();
        return null;
    }

    @Override
    public VmStateInfo getStateInfo() throws InvalidVmException {
        logDummy();
        return null;
    }

    @Override
    public VmStartInfo getStartInfo() throws InvalidVmException {
        logDummy();
        return null;
    }

    @Override
    public VmTimeInfo getTimeInfo() throws InvalidVmException {
        logDummy();
        return null;
    }

    @Override
    public VmTraceFlagsSet getTraceFlags() throws InvalidVmException {
        logDummy();
        return null;
    }

    /**
     * Returns the constructor value without writing a trace line.
     */
    @Override
    public int getVmIndex() {
        return vmIndex;
    }

    @Override
    public VmSnapshot getVmSnapshot() throws InvalidVmException {
        logDummy();
        return null;
    }

    /**
     * Because this reports true, code that checks validity before calling other methods will go
     * ahead and receive the stub results.
     */
    @Override
    public boolean isValid() {
        logDummy();
        return true;
    }

    /**
     * Neither overload prints anything, and extendedOptions is ignored.
     */
    @Override
    public void printStackDump() throws IOException {
        logDummy();
    }
    
    @Override
    public void printStackDump(String extendedOptions) throws IOException {
        logDummy();
    }

    /**
     * The port range is neither stored nor checked, so a later startDebug or startProfiling has
     * nothing to use.
     */
    @Override
    public void setDefaultDebugPortRange(final PortRange portRange) throws InvalidVmException {
        logDummy();
    }

    @Override
    public void setDefaultProfilingPortRange(final PortRange portRange) throws InvalidVmException {
        logDummy();
    }

    /**
     * The flags set is discarded, so a following getTraceFlags still returns null.
     */
    @Override
    public void setTraceFlags(final VmTraceFlagsSet flags) throws InvalidVmException {
        logDummy();
    }

    /**
     * No debug session starts, whatever the suspendPolicy.
     */
    @Override
    public void startDebug(final SuspendPolicy suspendPolicy) throws InvalidVmException {
        logDummy();
    }

    @Override
    public void startLocalDebug(final SuspendPolicy suspendPolicy)
            throws InvalidVmException {

        logDummy();
    }

    @Override
    public void stopDebug() throws InvalidVmException {
        logDummy();
    }

    /**
     * Profiling start and stop are both no-ops, so they can be called in any order with no effect.
     */
    @Override
    public void startProfiling() throws InvalidVmException {
        logDummy();
    }

    @Override
    public void stopProfiling() throws InvalidVmException {
        logDummy();
    }

    @Override
    public void startAttachServer() throws InvalidVmException {
        logDummy();
    }

    /**
     * Stays false even after startAttachServer, because that call only logs.
     */
    @Override
    public boolean attachServerIsStarted() throws InvalidVmException {
        logDummy();

        return false;
    }

    /**
     * For vmIndex 3 with no encoded value this yields [VM index=3, encoded=null], and the other
     * identity ints are not printed.
     */
    @Override
    public String toString() {
        return "[VM index="
                + vmIndex
                + ", encoded="
                + encodedVm
                + "]";
    }

    /**
     * List getters return null rather than an empty list, so a caller that iterates the result
     * directly gets a NullPointerException.
     */
    @Override
    public ArrayList<String> getDllInformation() throws IOException {
        logDummy();

        return null;
    }

    @Override
    public ArrayList<String> getStackDump() throws IOException {
        logDummy();

        return null;
    }

    @Override
    public ArrayList<String> getClassStatistic() throws IOException {
        logDummy();

        return null;
    }

    @Override
    public ArrayList<String> getDetailedClassStatistic() throws IOException {
        logDummy();

        return null;
    }

    @Override
    public ArrayList<String> getCodeblobs(final String filter, final boolean verbose)
            throws IOException {

        logDummy();

        return null;
    }

    @Override
    public ArrayList<String> getHsErrorInfo() throws IOException {
        logDummy();

        return null;
    }

    @Override
    public ArrayList<String> getSymbolInfo() throws IOException {
        logDummy();

        return null;
    }

    /**
     * maxNumber has no effect.
     */
    @Override
    public ArrayList<String> getSymbolInfo(final int maxNumber)
            throws IOException {

        logDummy();

        return null;
    }

    @Override
    public ArrayList<String> getGcHistory() throws IOException {
        logDummy();

        return null;
    }

    /**
     * numLastEntries has no effect on the null result.
     */
    @Override
    public ArrayList<String> getFlightrecorder(final int numLastEntries)
            throws IOException {

        logDummy();

        return null;
    }

    /**
     * Reports every operation as unsupported, which matches performOperation below returning null
     * for any request and params.
     */
    @Override
    public boolean supportsOperation(MonitorOperation operation)
            throws InvalidVmException {
        logDummy();
        return false;
    }

    @Override
    public ArrayList<String> performOperation(MonitorOperation monitorOperation, String... params) 
            throws IOException {
        logDummy();
        return null;
    }
   
    /**
     * Returns null instead of an empty byte array.
     */
    @Override
    public byte[] retrieveCompleteGcHistory() 
            throws InvalidVmException {
        logDummy();
        return null;
    }

}
