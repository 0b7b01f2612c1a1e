package com.sap.jvm.monitor.vm;

import java.util.HashMap;

/**
 * These vm flags are used for activation/deactivation of specific traces that enable a better insight of vm operations and behaviour.
 *  
 *
 */
public enum VmTraceFlag {
	
	
	/**
	 * Traces every method call.
	 */
	TRACE_METHODS(					1,	"Traces every method call."),
	

	
	/**
	 * Traces java exception handling.
	 */
	TRACE_EXCEPTIONS(				14,	"Traces java exception handling."),

	/**
	 * Traces class loading. 
	 */
	TRACE_CLASSLOADING(				18,	"Traces class loading."),

	/**
	 * Traces class unloading.
	 */
	TRACE_CLASSUNLOADING(			23,	"Traces class unloading."),


	/**
	 *  Traces basic operations done by the VM controls.
	 */
	TRACE_CONTROLS(					32,	"Traces basic operations done by the VM controls."),

	/**
	 * Traces internals of the VM controls.
	 */
	TRACE_CONTROLS_INTERNALS(		33,	"Traces internals of the VM controls."),

	/**
	 * Traces the debug on demand functionality.
	 */
	TRACE_DEBUG_ON_DEMAND(			34,	"Traces the debug on demand functionality."),
	
	/**
	 * Traces modifications done to programs and program flow during debugging.
	 */
	TRACE_DEBUG_MODIFICATIONS(		35,	"Traces modifications done to programs and program flow during debugging."),
	
	/**
	 * Traces basic file IO (open/close).
	 */
	TRACE_FILE_IO(					39,	"Traces basic file IO (open/close)."),

	/**
	 * Traces file IO read and write.
	 */
	TRACE_FILE_IO_READ_WRITE(		40, "Traces file IO read and write."),

	/**
	 * Trace file IO read and write and dumps the data read and written.	
	 */
	TRACE_FILE_IO_READ_WRITE_DATA(	41, "Trace file IO read and write and dumps the data read and written."),
	
	/**
	 * Traces basic network operations (bind, accept, listen, ...).
	 */
	TRACE_NET( 						43,	"Traces basic network operations (bind, accept, listen, ...)."),

	/**
	 * Traces send and receive network operations. 
	 */
	TRACE_NET_SEND_RECV( 			44,	"Traces send and receive network operations."),

	/**
	 * Traces send and receive network operations and dumping the data send or received.
	 */
	TRACE_NET_SEND_RECV_DATA(		45,	"Traces send and receive network operations and dumping the data send or received."),

	/**
	 * Traces JDWP packets exchanged between the JDPA library and the debugger.
	 */
	TRACE_JDWP(						49,	"Traces JDWP packets exchanged between the JDPA library and the debugger."),

	/**
	 * Traces JDWP internals.
	 */
	TRACE_JDWP_INTERNALS(			50,	"Traces JDWP internals."),

	/**
	 * Traces class statistics after full GCs.
	 */
	TRACE_CLASS_STATISTICS( 		56,	"Traces class statistics after full GCs."),

	/**
	 * Traces the sampled time spent while refilling the PLABs during each young generation GC.
	 */
	TRACE_CMS_PLAB_REFILL_SAMPLING(	58,	"Traces the sampled time spent while refilling the PLABs during each young generation GC."),

	/**
	 * Traces the CMS free list space census at each young generation garbage collection.
	 */
	TRACE_CMS_FREE_LIST_SPACE_CENSUS(	59,	"Traces the CMS free list space census at each young generation garbage collection."),
	

	/**
	 * Traces the concurrent mark sweep garbage collector
	 */
	TRACE_CONC_MARK_SWEEP_GC(			60, "Traces the concurrent mark sweep garbage collector"),

	/**
	 * Traces internals of the concurrent mark sweep garbage collector
	 */
	TRACE_CONC_MARK_SWEEP_GC_INTERNALS(	61, "Traces internals of the concurrent mark sweep garbage collector"),

	/**
	 * Traces the garbage first garbage collector
	 */
	TRACE_GARBAGE_FIRST_GC(				62, "Traces the garbage first garbage collector"),

	/**
	 * Traces internals of the garbage first garbage collector
	 */
	TRACE_GARBAGE_FIRST_GC_INTERNALS(	63,	"Traces internals of the garbage first garbage collector"),

	/**
	 * Traces profiling.
	 */
	TRACE_PROFILING(					64,	"Traces profiling."),

	/**
	 * Traces profiling internals.
	 */
	TRACE_PROFILING_INTERNALS(			65,	"Traces profiling internals."),

	/**
	 * Traces basics of the method parameter trace
	 */
	TRACE_MPT_BASICS(					70, "Traces basics of the method parameter trace"),

	/**
	 * Traces the values wirtten by the method parameter trace
	 */
	TRACE_MPT_VALUES(					71, "Traces the values wirtten by the method parameter trace"),

	/**
	 * Traces the internals of the method parameter trace
	 */
	TRACE_MPT_INTERNALS(				72, "Traces the internals of the method parameter trace"),
	
	/**
	 * Traces the modifiers of the method parameter trace	
	 */
	TRACE_MPT_MODIFIERS(				73, "Traces the modifiers of the method parameter trace"),
	
	/**
	 * Traces basics of the synchronization trace	
	 */
	TRACE_SYNC_BASICS(					74, "Traces basics of the synchronization trace"),
	
	/**
	 * Traces basics of the profiling I/O trace
	 */
	TRACE_IO_BASICS(					75, "Traces basics of the profiling I/O trace"),
	
	/**
	 * Traces basics of the profiling network trace
	 */
	TRACE_NETIO_BASICS(					76, "Traces basics of the profiling network trace"),

	/**
	 * Traces operations of chunked profiling files
	 */
	TRACE_CHUNKED_PROFILING_FILE(		80, "Traces operations of chunked profiling files"),
	
	/**
	 * Traces allocations referrering to local misc.
	 */
	TRACE_VMC_ALLOCATION_LOCAL_MISC(	129, "Traces allocations referrering to local misc."),

	/**
	 * Traces allocations referring to shared data.
	 */
	TRACE_VMC_ALLOCATION_SHARED_DATA(	132, "Traces allocations referring to shared data."),

	/**
	 * Traces allocations referring to shared misc data.
	 */
	TRACE_VMC_ALLOCATION_SHARED_MISC(	134, "Traces allocations referring to shared misc data."),

	/**
	 * Traces bootstrap allocations.
	 */
	TRACE_VMC_ALLOCATION_SHARED_BOOTSTRAP(	135, "Traces bootstrap allocations."),
	
	/**
	 * Traces any allocation.
	 */
	TRACE_VMC_ALLOCATION_ANY(			150, "Traces any allocation."),

	/**
	 * internal GC trace, do not use
	 */
	TRACE_GC_ONE_LINE_EXPERIMENTAL(		151, "internal GC trace, do not use"),
	
	/**
	 *  Traces GCs (basics)
	 */
	TRACE_GC_STATISTICS_LEVEL_1(		152, "Traces GCs (basics)"),

	/**
	 * Traces GCS (detailed)
	 */
	TRACE_GC_STATISTICS_LEVEL_2(		153, "Traces GCS (detailed)"),
	
	/**
	 * Traces Gcs (detailed + basic event information)
	 */
	TRACE_GC_STATISTICS_LEVEL_3(		154, "Traces Gcs (detailed + basic event information)"),

	/**
	 * Traces GCs (detailed + detailed event information)
	 */
	TRACE_GC_STATISTICS_LEVEL_4(		155, "Traces GCs (detailed + detailed event information)"),

	/**
	 * Traces GCs (detailed + basic reference handling information)
	 */
	TRACE_GC_STATISTICS_LEVEL_5(		156, "Traces GCs (detailed + basic reference handling information)"),

	/**
	 *  Traces exceptions with byte code excerpt for top frames
	 */
	TRACE_EXCEPTIONS_WITH_BYTE_CODE( 	157, "Traces exceptions with byte code excerpt for top frames"),

	/**
	 * Traces method calls and prints their parameters
	 */
	TRACE_METHODS_WITH_PARAMETERS(		158, "Traces method calls and prints their parameters"),


	/**
	 *  Traces handling of extendes stack traces	
	 */
	TRACE_EXTENDED_STACK_TRACE( 	159, "Traces handling of extendes stack traces"),

	/**
	 * Traces detailed class statistics after full GCs.
	 */
	TRACE_DETAILED_CLASS_STATISTICS( 		160,	"Traces detailed class statistics after full GCs."),
	
	/**
	 * Traces GCs (detailed + detailed reference handling information)
	 */
	TRACE_GC_STATISTICS_LEVEL_6(		161, "Traces GCs (detailed + detailed reference handling information)"),

	
	/**
	 * Traces information about the heap manager
	 */
	TRACE_HEAP_MANAGER(		162, "Traces information about the heap manager"),
	
	
	/**
	 * Traces internals about the heap manager
	 */
	TRACE_HEAP_MANAGER_INTERNALS(		163, "Traces internals about the heap manager"),
	
	/**
	 * Traces miscellaneous OS internals
	 */
	TRACE_OS_MISC(		164, "Traces miscellaneous OS internals"),
	
	
	/**
	 * Obsolete: Traces miscellaneous OS internals (mmap/mprotects etc)
	 */
	TRACE_OS_MMAP(		165, "Obsolete: Traces miscellaneous OS internals (mmap/mprotects etc)"),
	
	
	/**
	 * Traces miscellaneous OS internals (signal handling)
	 */
	TRACE_OS_SIGNALS(		166, "Traces miscellaneous OS internals (signal handling)"),

	/**
	 * Traces stack trace handling in profiling
	 */
	TRACE_PROFILING_STACK_TRACE(		167, "Traces stack trace handling in profiling"),
	
	/**
	 * Traces internals of stack trace handling in profiling
	 */
	TRACE_PROFILING_STACK_TRACE_INTERNALS(		168, "Traces internals of stack trace handling in profiling"),

	/**
	 * Traces byte code utils (e.g. used for extended exception messages)
	 */
	TRACE_BYTE_CODE_UTILS(		169, "Traces byte code utils (e.g. used for extended exception messages)"),
	
	/**
	 * Traces byte code utils (e.g. used for extended exception messages)
	 */
	TRACE_BYTE_CODE_UTILS_INTERNALS(		170, "Traces byte code utils (e.g. used for extended exception messages)"),
	
	/**
	 * Traces time based sampling in profiling
	 */
	TRACE_PROFILING_TIME_BASED_SAMPLING(		171, "Traces time based sampling in profiling"),
	
	/**
	 * Traces internals of time based sampling in profiling
	 */
	TRACE_PROFILING_TIME_BASED_SAMPLING_INTERNALS(		172, "Traces internals of time based sampling in profiling"),

	/**
	 * Traces internals of VM initialization
	 */
	TRACE_VM_INIT(		174, "Traces internals of VM initialization"),
	
	
	/**
	 *  Traces shared synchronization operations
	 */
	TRACE_SHARED_SYNCHRONIZATION(		175, "Traces shared synchronization operations"),
	
	/**
	 * Traces resolution/loads of shared objects
	 */
	TRACE_OS_DLL_LOAD(		176, "Traces resolution/loads of shared objects"),
	
	
	/**
	 * Traces open/close operations of zip files from Java
	 */
	TRACE_JAVA_ZIP_OPEN_CLOSE(		177, "Traces open/close operations of zip files from Java"),
	
	/**
	 * Traces getEntry operations of zip files from Java
	 */
	TRACE_JAVA_ZIP_GET_ENTRY(		178, "Traces getEntry operations of zip files from Java"),
	
	/**
	 *  Traces JVMTI operations
	 */
	TRACE_JVMTI(		179, "Traces JVMTI operations"),

	/**
	 * Traces JDK internals
	 */
	TRACE_JDK_INTERNALS(		180, "Traces JDK internals"),

	/**
	 * Traces internals about the SAPJVM monitoring
	 */
	TRACE_MONITORING_INTERNAL(		182, "Traces internals about the SAPJVM monitoring"),

	
	/**
	 * Traces heart beat events
	 */
	TRACE_HEARTBEAT(		183, "Traces heart beat events"),

	
	/**
	 * Traces the memory rainy day fund
	 */
	TRACE_RAINY_DAY_FUND(		184, "Traces the memory rainy day fund"),
	

	/**
	 *  Traces the rfetrieval of stack traces by JVMTI
	 */
	TRACE_JVMTI_STACK_TRACE_RETRIEVAL(		185, "Traces the rfetrieval of stack traces by JVMTI"),

	/**
	 * Traces timing of the class definition
	 */
	TRACE_CLASS_DEFINITION_TIMING(		186, "Traces timing of the class definition"),
	
	/**
	 * Traces spawning of child processes
	 */
	TRACE_SPAWN(		187, "Traces spawning of child processes"),
	
	
	/**
	 * Traces internals about spawning of child processes
	 */
	TRACE_SPAWN_INTERNALS(		188, "Traces internals about spawning of child processes"),
	
	/**
	 * Traces arguments for spawned child processes
	 */
	TRACE_SPAWN_ARGV(		189, "Traces arguments for spawned child processes"),
	
	/**
	 * Traces environment vector for spawned child processes
	 */
	TRACE_SPAWN_ENV(		190, "Traces environment vector for spawned child processes"),
	
	
	/**
	 * Traces details about java heap allocation
	 */
	TRACE_JAVA_HEAP_ALLOCATION(		191, "Traces details about java heap allocation"),
	
	
	/**
	 * Traces more details about java heap allocation
	 */
	TRACE_JAVA_HEAP_ALLOCATION_INTERNALS(		192, "Traces more details about java heap allocation"),

	
	/**
	 * Traces the internals of the class filters
	 */
	TRACE_CLASS_FILTER_INTERNALS(		193, "Traces the internals of the class filters"),
	
	/**
	 * Traces the decisions concerning the GC overhead limits
	 */
	TRACE_GC_OVERHEAD_LIMITS(			194, "Traces the decisions concerning the GC overhead limits"),
	
	/**
	 * Traces the stack tracker extensions of JDWP
	 */
	TRACE_JDWP_STACK_TRACKER(			195, "Traces the stack tracker extensions of JDWP"),
	
	/**
	 * Traces internals of the par new garbage collector
	 */
	TRACE_PAR_NEW_GC_INTERNALS(			196, "Traces internals of the par new garbage collector")

	;

	/**
	 * Private constructor.
	 * 
	 * @param flagnumber number of the trace flag.
	 * @param description short description of the trace
	 */
	private VmTraceFlag(int flagnumber, String description) {
		// Numbers are stored as given. Nothing here checks their range or uniqueness, so the
		// constant list above must keep them unique.
		this.flagnumber = flagnumber;
		this.description = description;
		
	}

	
	/**
	 * The description is display text only and takes no part in lookup. It need not be unique:
	 * flags 169 and 170 carry the same text.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Number of the vm flag in the VM.
	 * 
	 * @return the number of the flag
	 */
	public final int getFlagnumber() {
		// This number, not ordinal(), identifies the flag. Ordinals change when a constant is
		// inserted, but the numbers stay fixed. The constants use values from 1 to 196 with gaps.
		return flagnumber;
	}

	/**
	 * Key of the lookup table, so it must be unique among the constants. A repeated number would
	 * make the later constant hide the earlier one.
	 */
	private final int flagnumber;
	private final String description;
	
	/**
	 * Null until the first lookup, then filled once and never changed. It is read and written only
	 * inside the synchronized method below.
	 */
	private static HashMap<Integer, VmTraceFlag> flagsByNum;
	
	// lazily builds the lookup table from flag number to flag
	private static synchronized HashMap<Integer, VmTraceFlag> flagsByNum(){
		// The synchronized check lets concurrent first callers build the table only once, and
		// later callers see it fully filled.
		if ( flagsByNum == null ) {
			flagsByNum = new HashMap<Integer, VmTraceFlag>();
			
			// values() yields declaration order and put overwrites on equal keys, so with
			// duplicate numbers the last declared constant would win. Each int key is boxed to an
			// Integer.
			for( VmTraceFlag flag : VmTraceFlag.values() ) {
				flagsByNum.put( flag.getFlagnumber(), flag );
			}
		}
		return flagsByNum;
	}
	
	/**
	 * Returns null for any number without a constant, for example 0, negative values, or gaps such
	 * as 2, 173 or 181. Callers must check for null. The first call builds the table.
	 */
	public static VmTraceFlag getFlagByFlagnumber( int flagnumber ) {
		if ( flagsByNum().containsKey( flagnumber ) ) {
			// The map holds no null values, so get after a positive containsKey never returns null
			// here.
			return (VmTraceFlag)flagsByNum().get( flagnumber );
		} else {
			return null;
		}
	}

}// end of VmTraceFlag
