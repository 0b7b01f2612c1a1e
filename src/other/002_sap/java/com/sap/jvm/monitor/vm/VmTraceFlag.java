/*
 * Gives each named VM trace flag a fixed flag number and a one-line description, and turns a
 * number back into its constant. The numbers are sparse and are not the enum ordinals:
 * TRACE_METHODS has ordinal 0 but number 1. A map from number to constant is built lazily, once,
 * under the class lock. getFlagByFlagnumber reads that map and returns null for a number that has
 * no constant.
 */
package com.sap.jvm.monitor.vm;

/**
 * An enumeration for the VM trace flags
 */
public enum VmTraceFlag {
    /**
     * Each constant passes its flag number and description to the private constructor. Across the
     * whole list the numbers are distinct, so the lookup map ends up with one entry per constant.
     */
    TRACE_METHODS(1, "Traces every method call."),

    TRACE_EXCEPTIONS(14, "Traces java exception handling."),

    TRACE_CLASSLOADING(18, "Traces class loading."),

    TRACE_CLASSUNLOADING(23, "Traces class unloading."),

    TRACE_CONTROLS(32, "Traces basic operations done by the VM controls."),

    TRACE_CONTROLS_INTERNALS(33, "Traces internals of the VM controls."),

    TRACE_DEBUG_ON_DEMAND(34, "Traces the debug on demand functionality."),

    TRACE_DEBUG_MODIFICATIONS(35, "Traces modifications done to programs and program flow during debugging."),

    TRACE_FILE_IO(39, "Traces basic file IO (open/close)."),

    TRACE_FILE_IO_READ_WRITE(40, "Traces file IO read and write."),

    /**
     * Same area as 39 and 40, but this flag also dumps the data that is read and written, not only
     * the operations.
     */
    TRACE_FILE_IO_READ_WRITE_DATA(41, "Trace file IO read and write and dumps the data read and written."),

    TRACE_FILE_IO_INTERNALS(42, "Traces internals of the file IO."),

    TRACE_NET(43, "Traces basic network operations (bind, accept, listen, ...)."),

    TRACE_NET_SEND_RECV(44, "Traces send and receive network operations."),

    TRACE_NET_SEND_RECV_DATA(45,
            "Traces send and receive network operations and dumping the data send or received."),

    TRACE_NET_INTERNALS(46, "Traces internals of the network system."),
    
    TRACE_JDWP(49, "Traces JDWP packets exchanged between the JDPA library and the debugger."),

    TRACE_JDWP_INTERNALS(50, "Traces JDWP internals."),
    
    TRACE_CLASS_STATISTICS(56, "Traces class statistics after full GCs."),

    TRACE_CMS_FREE_LIST_SPACE_CENSUS(59,
            "Traces the CMS free list space census at each young generation garbage collection."),

    TRACE_CONC_MARK_SWEEP_GC(60, "Traces the concurrent mark sweep garbage collector"),

    TRACE_CONC_MARK_SWEEP_GC_INTERNALS(61, "Traces internals of the concurrent mark sweep garbage collector"),

    TRACE_PROFILING(64, "Traces profiling."),

    TRACE_PROFILING_INTERNALS(65, "Traces profiling internals."),
    
    TRACE_MPT_BASICS(70, "Traces basics of the method parameter trace"),
    
    TRACE_MPT_VALUES(71, "Traces the values wirtten by the method parameter trace"),
    
    TRACE_MPT_INTERNALS(72, "Traces the internals of the method parameter trace"),
    
    TRACE_MPT_MODIFIERS(73, "Traces the modifiers of the method parameter trace"),

    TRACE_CHUNKED_PROFILING_FILE(80, "Traces operations of chunked profiling files"),

    /**
     * The allocation flags skip numbers (129, 132, 134, 135, then 150), so a number inside such a
     * gap has no constant.
     */
    TRACE_VMC_ALLOCATION_LOCAL_MISC(129, "Traces allocations referrering to local misc."),

    TRACE_VMC_ALLOCATION_SHARED_DATA(132, "Traces allocations referring to shared data."),

    TRACE_VMC_ALLOCATION_SHARED_MISC(134, "Traces allocations referring to shared misc data."),

    TRACE_VMC_ALLOCATION_SHARED_BOOTSTRAP(135, "Traces bootstrap allocations."),

    TRACE_VMC_ALLOCATION_ANY(150, "Traces any allocation."),
    
    TRACE_GC_ONE_LINE_EXPERIMENTAL(151, "internal GC trace, do not use"),
    
    /**
     * The GC statistics levels are not one fixed offset from their numbers. Levels 1 to 5 are 152
     * to 156, but level 6 is 161, so the level cannot be worked out by subtracting 151.
     */
    TRACE_GC_STATISTICS_LEVEL_1(152, "Traces GCs (basics)"),

    TRACE_GC_STATISTICS_LEVEL_2(153, "Traces GCS (detailed)"),

    TRACE_GC_STATISTICS_LEVEL_3(154, "Traces Gcs (detailed + basic event information)"),

    TRACE_GC_STATISTICS_LEVEL_4(155, "Traces GCs (detailed + detailed event information)"),
    
    TRACE_GC_STATISTICS_LEVEL_5(156, "Traces GCs (detailed + basic reference handling information)"),

    TRACE_EXCEPTIONS_WITH_BYTE_CODE(157, "Traces exceptions with byte code excerpt for top frames"),

    TRACE_METHODS_WITH_PARAMETERS(158, "Traces method calls and prints their parameters"),
    
    TRACE_EXTENDED_STACK_TRACE(159, "Traces handling of extendes stack traces"), 
    
    TRACE_DETAILED_CLASS_STATISTICS(160, "Traces detailed class statistics after full GCs."),

    TRACE_GC_STATISTICS_LEVEL_6(161, "Traces GCs (detailed + detailed reference handling information)"),
    
    TRACE_HEAP_MANAGER(162, "Traces information about the heap manager"),

    TRACE_HEAP_MANAGER_INTERNALS(163, "Traces internals about the heap manager"),
    
    TRACE_OS_MISC(164, "Traces miscellaneous OS internals"),

    TRACE_OS_MMAP(165, "Traces miscellaneous OS internals (mmap/mprotects etc)"),

    TRACE_OS_SIGNALS(166, "Traces miscellaneous OS internals (signal handling)"),

    TRACE_PROFILING_STACK_TRACE(167, "Traces stack trace handling in profiling"),

    TRACE_PROFILING_STACK_TRACE_INTERNALS(168, "Traces internals of stack trace handling in profiling"),

    TRACE_BYTE_CODE_UTILS(169, "Traces byte code utils (e.g. used for extended exception messages)"),

    TRACE_BYTE_CODE_UTILS_INTERNALS(170, "Traces byte code utils (e.g. used for extended exception messages)"),

    TRACE_PROFILING_TIME_BASED_SAMPLING(171, "Traces time based sampling in profiling"),

    TRACE_PROFILING_TIME_BASED_SAMPLING_INTERNALS(172, "Traces internals of time based sampling in profiling"),
        
    TRACE_VM_INIT(174, "Traces internals of VM initialization"),

    TRACE_SHARED_SYNCHRONIZATION(175, "Traces shared synchronization operations"),

    TRACE_OS_DLL_LOAD(176, "Traces resolution/loads of shared objects"),

    TRACE_JAVA_ZIP_OPEN_CLOSE(177, "Traces open/close operations of zip files from Java"),

    TRACE_JAVA_ZIP_GET_ENTRY(178, "Traces getEntry operations of zip files from Java"),

    TRACE_JVMTI(179, "Traces JVMTI operations"),

    TRACE_JDK_INTERNALS(180, "Traces JDK internals"),
        
    TRACE_IOSTAT_INTERNALS(181, "Traces internals about the iostat layer"),

    TRACE_MONITORING_INTERNAL(182, "Traces internals about the SAPJVM monitoring"),
    
    TRACE_HEARTBEAT(183, "Traces heart beat events");
    
    /**
     * The number that getFlagByFlagnumber looks up, and the key of this constant in the lookup
     * map.
     */
    private final int    __flagnumber;
    private final String __description;

    /**
     * Stays null until the first call to flagsByNum. It is only read and written inside that
     * synchronized method, so the fill happens once and other threads see a complete map.
     */
    private static java.util.HashMap<Integer, VmTraceFlag> __flagsByNum;

    /**
     * Constructs a new trace flag.
     * 
     * @param flagnumber   the flag number
     * @param description  the description of the flag
     */
    private VmTraceFlag(int flagnumber, String description) {
        this.__flagnumber = flagnumber;
        this.__description = description;
    }

    /**
     * Returns the trace flag description.
     * 
     * @return the description
     */
    public String getDescription() {
        return this.__description;
    }

    /**
     * Returns the trace flag number of the trace flag.
     * 
     * @return the flag number
     */
    public final int getFlagnumber() {
        return this.__flagnumber;
    }

    /**
     * This method retruns the flag by number map of the trace flags.
     * 
     * @return the map
     */
    private static synchronized java.util.HashMap<Integer, VmTraceFlag> flagsByNum() {
        // Because the method is static synchronized, threads that make the first call at the same
        // time wait here instead of building two maps.
        if (__flagsByNum == null) {
            __flagsByNum = new java.util.HashMap<Integer, VmTraceFlag>();
            for (VmTraceFlag flag : VmTraceFlag.values()) {
                // If two constants ever shared a number, put would keep only the later one in
                // values() order.
                __flagsByNum.put(flag.getFlagnumber(), flag);
            }
        }
        return __flagsByNum;
    }

    /**
     * Return the trace flag with the given flag number.
     * 
     * @param flagnumber
     *          the flag number
     * @return the trace flag with the given flag number
     */
    public static VmTraceFlag getFlagByFlagnumber(int flagnumber) {
        // A number with no constant gives null rather than an exception. For example, 2 lies
        // between TRACE_METHODS (1) and TRACE_EXCEPTIONS (14) and returns null.
        if (flagsByNum().containsKey(flagnumber)) {
            return flagsByNum().get(flagnumber);
        }
        return null;
    }
}
