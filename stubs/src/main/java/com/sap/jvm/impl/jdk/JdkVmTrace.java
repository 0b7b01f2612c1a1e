/*
 * Reads and changes the trace flags of this very process through a JdkClusteredVm built from its
 * own pid. When that VM cannot be read, getTraceFlags gives null, so setTraceFlag sends a new set
 * holding only its flag and clearTraceFlag does nothing. trace prints a line to stdout only while
 * its flag is set. Trace files, stack traces, dumps and statistics throw, both GC calls run
 * System.gc(), and getHeapDumpInformation gives null.
 */
package com.sap.jvm.impl.jdk;

import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.VmTrace;
import com.sap.jvm.monitor.vm.VmTraceFlag;
import com.sap.jvm.monitor.vm.VmTraceFlagsSet;
import com.sap.jvm.monitor.vm.VmTraceMessageClass;

import java.io.IOException;

/**
 * Stand-in for the vendor JVM's VM trace of the current VM ({@code VmTraceImpl}, handed out by
 * {@code JdkAPIProvider.getVmTraceImpl()}). Its trace flags are those of this JVM as a
 * {@link JdkClusteredVm}: unified logging selections on stdout, where a flag has one. Trace
 * entries of a set flag go to stdout. The trace file, the stack and heap dumps with trace
 * information and the dumps into the trace are not available.
 */
class JdkVmTrace implements VmTrace.VmTraceInterface {

    private final JdkClusteredVm vm = new JdkClusteredVm((int) ProcessHandle.current().pid());

    private static UnsupportedOperationException notAvailable(String what) {
        return new UnsupportedOperationException(what + " is not available on this JVM");
    }

    @Override
    public VmTraceFlagsSet getTraceFlags() {
        try {
            return vm.getTraceFlags();
        } catch (InvalidVmException e) {
            return null;    // this JVM runs without perf data
        }
    }

    @Override
    public boolean getTraceFlag(VmTraceFlag flag) {
        VmTraceFlagsSet flags = getTraceFlags();
        return flags != null && flags.isSet(flag);
    }

    @Override
    public void setTraceFlags(VmTraceFlagsSet flags) {
        try {
            vm.setTraceFlags(flags);
        } catch (InvalidVmException e) {
            throw notAvailable("VM tracing without perf data");
        }
    }

    @Override
    public void setTraceFlag(VmTraceFlag flag) {
        VmTraceFlagsSet flags = getTraceFlags();
        if (flags != null) {
            flags.setFlag(flag);
        }
        setTraceFlags(flags == null ? new VmTraceFlagsSet(flag) : flags);
    }

    @Override
    public void clearTraceFlag(VmTraceFlag flag) {
        VmTraceFlagsSet flags = getTraceFlags();
        if (flags != null && flags.isSet(flag)) {
            flags.clearFlag(flag);
            setTraceFlags(flags);
        }
    }

    @Override
    public void setTraceFile(String filename) throws IOException {
        throw new IOException("A VM trace file is not available on this JVM");
    }

    @Override
    public void setTraceFile(String fileNamePrefix, int maxVmTraceFileCount, int vmTraceFileMaxSizeMbytes)
            throws IOException {
        setTraceFile(fileNamePrefix);
    }

    @Override
    public void printStackDump(String info) {
        throw notAvailable("A stack dump into the VM trace");
    }

    @Override
    public void printStackTrace(Thread t, String info) {
        throw notAvailable("A stack trace into the VM trace");
    }

    @Override
    public void printStackTrace(long javaThreadId, String info) {
        throw notAvailable("A stack trace into the VM trace");
    }

    @Override
    public String getStackTrace(Thread thread) {
        throw notAvailable("The VM's stack trace of a thread");
    }

    @Override
    public String getStackTrace(long javaThreadId) {
        throw notAvailable("The VM's stack trace of a thread");
    }

    @Override
    public void printStackDumpAndHeapDump(String threadDumpInfo, String heapDumpInfo) {
        throw notAvailable("A stack and heap dump with information");
    }

    @Override
    public void dumpHeap(String filename, boolean doFullGc, String info) {
        throw notAvailable("A heap dump with information");
    }

    @Override
    public void dumpHeapIncludingAllocationStatistic(String filename, boolean doFullGc, String info) {
        throw notAvailable("A heap dump with allocation statistic");
    }

    @Override
    public String getHeapDumpInformation(String filename) {
        return null;    // the JDK writes no information into its heap dumps
    }

    @Override
    public void forceGc() {
        System.gc();
    }

    @Override
    public void forceMaxGc() {
        System.gc();
    }

    @Override
    public void dumpGcHistory() {
        throw notAvailable("The GC history");
    }

    @Override
    public void dumpClassStatistic() {
        throw notAvailable("A class statistic into the VM trace");
    }

    @Override
    public void dumpDetailedClassStatistic() {
        throw notAvailable("The detailed class statistic");
    }

    @Override
    public void dumpDllInformation() {
        throw notAvailable("DLL information into the VM trace");
    }

    @Override
    public void trace(VmTraceMessageClass msgClass, VmTraceFlag flag, String msg) {
        if (getTraceFlag(flag)) {
            System.out.println("[" + msgClass + "][" + flag + "] " + msg);
        }
    }
}
