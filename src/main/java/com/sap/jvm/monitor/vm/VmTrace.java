package com.sap.jvm.monitor.vm;

import com.sap.jvm.APIFactory;

import java.io.IOException;

/**
 * The VmTrace class provides a convenient way to switch on/off the VM trace as
 * well as to set trace flags, to change the trace file and to trigger heap
 * dumps. A (not exhaustive) list of trace flags that can be used for filtering
 * can be found the {@link com.sap.jvm.monitor.vm.VmTraceFlag VmTraceFlag
 * class}.
 */
public class VmTrace {

    /**
     * Interface between the API and the implementations.
     * 
     */
    public static interface VmTraceInterface {
        /**
         * Each static method of VmTrace forwards to one method here with the same arguments, in
         * the same order. Adding an operation therefore means extending this interface and every
         * class that implements it.
         */
        public VmTraceFlagsSet getTraceFlags();

        public boolean getTraceFlag(VmTraceFlag flag);

        public void setTraceFlags(VmTraceFlagsSet flags);

        public void setTraceFlag(VmTraceFlag flag);

        public void clearTraceFlag(VmTraceFlag flag);

        public void setTraceFile(final String filename) throws IOException;

        /**
         * The count and the size in megabytes are handed on as given. No range check is made on
         * this side.
         */
        public void setTraceFile(final String fileNamePrefix, final int maxVmTraceFileCount, final int vmTraceFileMaxSizeMbytes)
                throws IOException;

        /**
         * The info string may be null, because the no-argument printStackDump passes null.
         * Implementations must accept that.
         */
        public void printStackDump(final String info);

        public void printStackTrace(final Thread t, final String info);

        public void printStackTrace(final long javaThreadId, final String info);

        public String getStackTrace(final Thread thread);

        public String getStackTrace(final long javaThreadId);

        /**
         * Either info string may be null. printStackDumpAndHeapDump() passes null for both.
         */
        public void printStackDumpAndHeapDump(final String threadDumpInfo, final String heapDumpInfo);

        public void dumpHeap(final String filename, final boolean doFullGc, final String info);

        public void dumpHeapIncludingAllocationStatistic(final String filename, final boolean doFullGc, final String info);

        /**
         * Reads back the info string that dumpHeap or dumpHeapIncludingAllocationStatistic stored
         * in the file.
         */
        public String getHeapDumpInformation(final String filename);

        public void forceGc();

        public void forceMaxGc();

        public void dumpGcHistory();

        public void dumpClassStatistic();

        public void dumpDetailedClassStatistic();

        public void dumpDllInformation();

        public void trace(final VmTraceMessageClass msgClass, final VmTraceFlag flag, final String msg);
    }

    /**
     * This is looked up once, when VmTrace is initialized, and is not reassigned in this class.
     * Every public method delegates to it, so the implementation APIFactory returns at that point
     * serves all later calls.
     */
    private static VmTraceInterface theVmTrace = APIFactory.getVmTraceImpl();

    /**
     * Name of the heap dump file containing placeholders for pid and count, to
     * be replaced with concrete values in a concrete API call.
     */
    public static final String DEFAULT_HEAP_DUMP_FILENAME = "java_pid@PID_@count.hprof";

    /**
     * Return the flags actually set.
     * 
     * @return the flags set for this VM
     */
    public static VmTraceFlagsSet getTraceFlags() {
        return theVmTrace.getTraceFlags();
    }

    /**
     * Return whether a given trace flag is set.
     * 
     * @param flag
     *            a trace flag
     * @return {@code true} if the given trace flag is set, {@code false}
     *         otherwise
     */
    public static boolean getTraceFlag(final VmTraceFlag flag) {
        return theVmTrace.getTraceFlag(flag);
    }

    /**
     * Set the active trace flags for this VM. The selected flags will be traced
     * to the trace file (if existent).
     * 
     * @param flags
     *            the new trace flags
     */
    public static void setTraceFlags(final VmTraceFlagsSet flags) {
        theVmTrace.setTraceFlags(flags);
    }

    /**
     * Activate a single trace flag for this VM. The activated flag will be
     * traced to the trace file (if existent).
     * 
     * @param flag
     *            the new trace flag
     */
    public static void setTraceFlag(final VmTraceFlag flag) {
        theVmTrace.setTraceFlag(flag);
    }

    /**
     * Disable a single trace flag for this VM. The deactivated flag will no
     * longer be traced to the trace file.
     * 
     * @param flag
     *            the trace flag to deactivate
     */
    public static void clearTraceFlag(final VmTraceFlag flag) {
        theVmTrace.clearTraceFlag(flag);
    }

    /**
     * Set the VM trace file. vmtrace is enabled (does not modify the trace
     * flags).
     * <p>
     * Parameter: See parameter for {@link #setTraceFile(String, int, int)}.
     * 
     * @param filename
     *            the name of the VM trace file
     * 
     * @throws IOException
     *             if the VM trace file cannot be set
     * @see #setTraceFile(String, int, int)
     */
    public static void setTraceFile(final String filename) throws IOException {
        // This goes to the interface's own one-argument method, not to the three-argument one. The
        // implementation therefore chooses the file count and size used here.
        theVmTrace.setTraceFile(filename);
    }

    /**
     * Set the VM trace file with further parameters. vmtrace is enabled (does
     * not modify the trace flags).
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code filename}</td>
     * <td>Filename and path to the trace file (full path, not relative).</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code maxVmTraceFileCount}</td>
     * <td>Maximum number of VM trace files.</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code vmTraceFileMaxSizeMbytes}</td>
     * <td>Maximum trace file size in MB.</td>
     * </tr>
     * </table>
     * 
     * @param filename
     *            the name of the VM trace file
     * @param maxVmTraceFileCount
     *            the maximum number of VM trace files
     * @param vmTraceFileMaxSizeMbytes
     *            the maximum size in mega-bytes of a VM trace file.
     * 
     * @throws IOException
     *             if the VM trace file cannot be set
     * @see #setTraceFile(String)
     */
    public static void setTraceFile(final String filename, final int maxVmTraceFileCount, final int vmTraceFileMaxSizeMbytes)
            throws IOException {
        theVmTrace.setTraceFile(filename, maxVmTraceFileCount, vmTraceFileMaxSizeMbytes);
    }

    /**
     * Write a stack dump to the VM trace.
     */
    public static void printStackDump() {
        // Null means the dump carries no extra info string.
        printStackDump(null);
    }

    /**
     * Write a stack dump to the VM trace.
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code info}</td>
     * <td>An arbitrary info string to be written to trace.</td>
     * </tr>
     * </table>
     * 
     * @param info
     *            the info String
     */
    public static void printStackDump(final String info) {
        theVmTrace.printStackDump(info);
    }

    /**
     * Write a stack trace to the VM trace without additional info.
     * <p>
     * Parameter: See parameter for printStackTrace(Thread, String).
     * 
     * @param t
     *            the java thread
     * @see #printStackTrace(Thread, String)
     */
    public static void printStackTrace(final Thread t) {
        // Null means the trace carries no extra info string.
        printStackTrace(t, null);
    }

    /**
     * Write a stack trace to the VM trace.
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code t}</td>
     * <td>The java thread.</td>
     * </tr>
     * <tr>
     * <td></td>
     * <td>{@code msg}</td>
     * <td>An arbitrary info string to be written to trace.</td>
     * </tr>
     * </table>
     * 
     * @param t
     *            the java thread
     * @param msg
     *            the info String
     */
    public static void printStackTrace(final Thread t, final String msg) {
        // The parameter named msg here is passed on as the interface's info argument.
        theVmTrace.printStackTrace(t, msg);
    }

    /**
     * Write a stack trace to the VM trace without additional info.
     * <p>
     * Parameter: See parameter for printStackTrace(long, String).
     * 
     * @param javaThreadId
     *            the thread ID of the java thread
     * @see #printStackTrace(long, String)
     */
    public static void printStackTrace(final long javaThreadId) {
        // Null means the trace carries no extra info string.
        printStackTrace(javaThreadId, null);
    }

    /**
     * Write a stack trace to the VM trace.
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code javaThreadId}</td>
     * <td>The ID of the java thread.</td>
     * </tr>
     * <tr>
     * <td></td>
     * <td>{@code info}</td>
     * <td>An arbitrary info String to be written to trace.</td>
     * </tr>
     * </table>
     * 
     * @param javaThreadId
     *            the thread ID of the java thread
     * @param info
     *            the info String
     */
    public static void printStackTrace(final long javaThreadId, final String info) {
        // The thread is identified by id, so the caller needs no Thread reference.
        theVmTrace.printStackTrace(javaThreadId, info);
    }

    /**
     * Get the stack trace for a java thread.
     * 
     * @param thread
     *            the java thread
     * 
     * @return the stack trace
     */
    public static String getStackTrace(final Thread thread) {
        return theVmTrace.getStackTrace(thread);
    }

    /**
     * Get the stack trace for a java thread.
     * 
     * @param javaThreadId
     *            the thread ID of the java thread
     * 
     * @return the stack trace
     */
    public static String getStackTrace(final long javaThreadId) {
        return theVmTrace.getStackTrace(javaThreadId);
    }

    /**
     * Write a stack dump and heap dump to the VM trace.
     */
    public static void printStackDumpAndHeapDump() {
        // Null for both means neither dump carries an info string.
        printStackDumpAndHeapDump(null, null);
    }

    /**
     * Write a stack dump and heap dump to the VM trace.
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code threadDumpInfo}</td>
     * <td>An arbitrary info string to be written to a stack dump.</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code heapDumpInfo}</td>
     * <td>An arbitrary info string to be written to a heap dump.</td>
     * </tr>
     * </table>
     * 
     * @param threadDumpInfo
     *            an info String to be written to the stack dump.
     * @param heapDumpInfo
     *            an info String to be written to the heap dump.
     */
    public static void printStackDumpAndHeapDump(final String threadDumpInfo, final String heapDumpInfo) {
        theVmTrace.printStackDumpAndHeapDump(threadDumpInfo, heapDumpInfo);
    }

    /**
     * Trigger a heap dump (without additional info).
     * <p>
     * Parameter: See parameter for {@link #dumpHeap(String, boolean, String)}.
     * 
     * @param filename
     *            the name of the heap dump file
     * @param doFullGc
     *            iff {@code true} a full gc will be performed prior to the heap
     *            dump
     * 
     * @see #dumpHeap(String, boolean, String)
     */
    public static void dumpHeap(final String filename, final boolean doFullGc) {
        // The dump is written with a null info string. getHeapDumpInformation then has no
        // caller-supplied text to return for this file.
        dumpHeap(filename, doFullGc, null);
    }

    /**
     * Trigger a heap dump.
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code filename}</td>
     * <td>Filename and path to the dump file (full path, not relative).</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code doFullGc}</td>
     * <td>If {@code true} a full gc is done immediately before dumping.</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code info}</td>
     * <td>An arbitrary memory dump info string to be part of the file (may be
     * retrieved from the file by {@code getHeapDumpInformation}).</td>
     * </tr>
     * </table>
     * 
     * @param filename
     *            the name of the heap dump file
     * @param doFullGc
     *            iff {@code true} a full gc will be performed prior to the heap
     *            dump
     * @param info
     *            a info String
     * 
     * @see #getHeapDumpInformation(String)
     */
    public static void dumpHeap(final String filename, final boolean doFullGc, final String info) {
        theVmTrace.dumpHeap(filename, doFullGc, info);
    }

    /**
     * Trigger a heap dump tell the caller of allocations.
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code filename}</td>
     * <td>Filename and path to the dump file (full path, not relative).</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code doFullGc}</td>
     * <td>If {@code true} a full gc is done immediately before dumping.</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code info}</td>
     * <td>An arbitrary memory dump info string to be part of the file (may be
     * retrieved from the file by {@code getHeapDumpInformation}).</td>
     * </tr>
     * </table>
     * 
     * @param filename
     *            the name of the heap dump file
     * @param doFullGc
     *            iff {@code true} a full gc will be performed prior to the heap
     *            dump
     * @param info
     *            a info String
     * @see #getHeapDumpInformation(String)
     */
    public static void dumpHeapIncludingAllocationStatistic(final String filename, final boolean doFullGc, final String info) {
        theVmTrace.dumpHeapIncludingAllocationStatistic(filename, doFullGc, info);
    }

    /**
     * Get the (memory) information string stored inside of a heap dump file.
     * 
     * @param filename
     *            filename of a heap dump file
     * 
     * @return the heap dump information string
     */
    public static String getHeapDumpInformation(final String filename) {
        return theVmTrace.getHeapDumpInformation(filename);
    }

    /**
     * Trigger a full gc for this VM. The full gc will be traced to the trace
     * file (if existent).
     */
    public static void forceGc() {
        theVmTrace.forceGc();
    }

    /**
     * Trigger a maximum gc for this VM. The maximum (full) gc will be traced to
     * the trace file (if existent).
     */
    public static void forceMaxGc() {
        theVmTrace.forceMaxGc();
    }

    /**
     * Dump the average object count and object bytes of the last full gcs to
     * the trace file. This information may be less accurate when using multiple
     * VMTraceAPIs at the same time.
     */
    public static void dumpGcHistory() {
        theVmTrace.dumpGcHistory();
    }

    /**
     * Dump a summary of the last class statistics (live object count and
     * object-bytes per classname) to the trace file. This is done
     * automatically at the end of a full gc, iff vmtrace
     * {@link com.sap.jvm.monitor.vm.VmTraceFlag#TRACE_CLASS_STATISTICS TRACE_CLASS_STATISTICS}
     * is active. This information may be not accurate when using multiple
     * VMTraceAPIs at the same time.
     */
    public static void dumpClassStatistic() {
        theVmTrace.dumpClassStatistic();
    }

    /**
     * Dump a detailed version of the last class statistics (live object count
     * and object-bytes per classname <b>and classloader</b>) to the trace file.
     * This is done automatically at the end of a full gc, iff vmtrace
     * {@link com.sap.jvm.monitor.vm.VmTraceFlag#TRACE_CLASS_STATISTICS TRACE_CLASS_STATISTICS}
     * is active. This information may be not accurate when using multiple
     * VMTraceAPIs at the same time.
     */
    public static void dumpDetailedClassStatistic() {
        theVmTrace.dumpDetailedClassStatistic();
    }

    /**
     * Dump some toplevel information about loaded system dlls (name,
     * load_address, version and optionally md5) to the vmtrace.
     */
    public static void dumpDllInformation() {
        theVmTrace.dumpDllInformation();
    }

    /**
     * Write information to the VM trace.
     * <p>
     * Parameters:
     * <table border="1">
     * <tr>
     * <td><td width=20>{@code fac}</td>
     * <td>A {@link com.sap.jvm.monitor.vm.VmTraceMessageClass VmTraceMessageClass}
     * categorizing the new trace message.</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code flag}</td>
     * <td>A {@link com.sap.jvm.monitor.vm.VmTraceFlag VmTraceFlag} for trace
     * message filtering purposes.</td>
     * </tr>
     * <tr>
     * <td><td width=20>{@code msg}</td>
     * <td>A Java String containing the info to be written to the VM trace file.</td>
     * </tr>
     * </table>
     * 
     * @param fac
     *            the facility/category
     * @param flag
     *            the trace flag
     * @param msg
     *            the message string
     */
    public static void trace(final VmTraceMessageClass fac, final VmTraceFlag flag, final String msg) {
        // fac is passed on as the interface's msgClass argument.
        theVmTrace.trace(fac, flag, msg);
    }
}
