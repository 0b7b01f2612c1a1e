package com.sap.jvm.monitor.vm;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * SAP JVM trace flags.
 */
public enum VmTraceFlag {

	/** Traces every method call */
	TRACE_METHODS(1, "Methods", "Traces every method call."),
	/** Traces java exception handling */
	TRACE_EXCEPTIONS(14, "Exceptions", "Traces java exception handling."),
	/** Traces java class loading */
	TRACE_CLASSLOADING(18, "ClassLoading", "Traces class loading."),
	/** Traces java class loading including stacks (needs TRACE_CLASSLOADING) */
	TRACE_CLASSLOADING_STACKS(19, "ClassLoadingStacks", "Traces class loading with stacks (needs cass loading trace)."),
	/** Traces java class unloading */
	TRACE_CLASSUNLOADING(23, "ClassUnloading", "Traces class unloading."),
	/** Basic tracing of internals in the VM control */
	TRACE_CONTROLS(32, "Controls", "Traces basic operations done by the VM controls."),
	/** Trace internal details of the VM controls */
	TRACE_CONTROLS_INTERNALS(33, "ControlsInternals", "Traces internals of the VM controls."),
	/** Traces the Debug on demand functionality */
	TRACE_DEBUG_ON_DEMAND(34, "DebugOnDemand", "Traces the debug on demand functionality."),
	/** Traces any modification of the program done in debugging mode */
	TRACE_DEBUG_MODIFICATIONS(35, "DebugModifications", "Traces modifications done to programs and program flow during debugging."),
	/** Traces basic file operations (open/close) */
	TRACE_FILE_IO(39, "FileIoBasic", "Traces basic file IO (open/close)."),
	/** Traces reads and writes on files */
	TRACE_FILE_IO_READ_WRITE(40, "FileIoReadWrite", "Traces file IO read and write."),
	/** Traces reads and writes on files including the data read/written */
	TRACE_FILE_IO_READ_WRITE_DATA(41, "FileIoReadWriteData", "Trace file IO read and write and dumps the data read and written."),
	/** Traces basic network operations (bind, accept, listen, ...) */
	TRACE_NET(43, "NetworkIoBasic", "Traces basic network operations (bind, accept, listen, ...)."),
	/** Traces send and receives */
	TRACE_NET_SEND_RECV(44, "NetworkIoSendReceive", "Traces send and receive network operations."),
	/** Traces send and receives including the data sent / received */
	TRACE_NET_SEND_RECV_DATA(45, "NetworkIoSendReceiveData", "Traces send and receive network operations and dumping the data send or received."),
	/** Traces host name lookups */
	TRACE_NET_HOST_NAME_LOOKUP(46, "NetworkIoHostNameLookup", "Traces host name lookup operations."),
	/** Traces reverse host name lookups */
	TRACE_NET_REVERSE_HOST_NAME_LOOKUP(47, "NetworkIoReverseHostNameLookup", "Traces reverse host name lookup operations."),
	/** Traces the time for reverse host name lookups */
	TRACE_NET_REVERSE_HOST_NAME_LOOKUP_TIME(48, "NetworkIoReverseHostNameLookupTime", "Traces the duration of reverse host name lookup operations."),
	/** Traces JDWP packets transferred between the JDPA library and the debugger */
	TRACE_JDWP(49, "Jdwp", "Traces JDWP packets exchanged between the JDPA library and the debugger."),
	/** Traces JDWP internals */
	TRACE_JDWP_INTERNALS(50, "JdwpInternals", "Traces JDWP internals."),
	/** Traces statistics on classes */
	TRACE_CLASS_STATISTICS(56, "ClassStatistic", "Traces class statistics after full GCs."),
	/** Traces the time spent refilling PLABs */
	TRACE_CMS_PLAB_REFILL_SAMPLING(58, "CMSPLABRefillSampling", "Traces the sampled time spent while refilling the PLABs during each young generation GC."),
	/** Traces the CMS free list space census */
	TRACE_CMS_FREE_LIST_SPACE_CENSUS(59, "CMSFreeListSpaceCensus", "Traces the CMS free list space census at each young generation garbage collection."),
	/** Traces concurrent mark sweep garbage collector data */
	TRACE_CONC_MARK_SWEEP_GC(60, "ConcMarkSweepGC", "Traces the concurrent mark sweep garbage collector"),
	/** Traces concurrent mark sweep garbage collector internal data */
	TRACE_CONC_MARK_SWEEP_GC_INTERNALS(61, "ConcMarkSweepGCInternals", "Traces internals of the concurrent mark sweep garbage collector"),
	/** Traces garbage first garbage collector data */
	TRACE_GARBAGE_FIRST_GC(62, "GarbageFirstGC", "Traces the garbage first garbage collector"),
	/** Traces garbage first garbage collector internal data */
	TRACE_GARBAGE_FIRST_GC_INTERNALS(63, "GarbageFirstGCInternals", "Traces internals of the garbage first garbage collector"),

	/** Traces profiling stuff */
	TRACE_PROFILING(64, "Profiling", "Traces profiling."),
	/** Traces profiling internals */
	TRACE_PROFILING_INTERNALS(65, "ProfilingInternals", "Traces profiling internals."),
	/** Traces the basics of the method param trace */
	TRACE_MPT_BASICS(70, "ProfilingMPTBasics", "Traces basics of the method parameter trace"),
	/** Traces the MPT values */
	TRACE_MPT_VALUES(71, "ProfilingMPTValues", "Traces the values wirtten by the method parameter trace"),
	/** Traces the MPT internals */
	TRACE_MPT_INTERNALS(72, "ProfilingMPTInternals", "Traces the internals of the method parameter trace"),
	/** Traces the MPT modifiers */
	TRACE_MPT_MODIFIERS(73, "ProfilingMPTModifiers", "Traces the modifiers of the method parameter trace"),
	/** Traces basics of the synchronization trace */
	TRACE_SYNC_BASICS(74, "ProfilingSyncBasics", "Traces basics of the synchronization trace"),

	/** Traces basics of the I/O trace */
	TRACE_IO_BASICS(75, "ProfilingIOBasics", "Traces basics of the profiling I/O trace"),
	/** Traces basics of the network traces */
	TRACE_NETIO_BASICS(76, "ProfilingNetBasics", "Traces basics of the profiling network trace"),

	/** Traces chunked profiling file operations */
	TRACE_CHUNKED_PROFILING_FILE(80, "ChunkedProfilingFile", "Traces operations of chunked profiling files"),

	/** Traces allocator activity for local misc */
	TRACE_VMC_ALLOCATION_LOCAL_MISC(0x81, "AllocLocalMisc", "Traces allocations referrering to local misc."),
	/** Traces allocator activity for shared data */
	TRACE_VMC_ALLOCATION_SHARED_DATA(0x84, "AllocSharedData", "Traces allocations referring to shared data."),
	/** Traces allocator activity for shared misc data */
	TRACE_VMC_ALLOCATION_SHARED_MISC(0x86, "AllocSharedMisc", "Traces allocations referring to shared misc data."),
	/** Traces bootstrap allocator activity */
	TRACE_VMC_ALLOCATION_SHARED_BOOTSTRAP(0x87, "AllocSharedBootstrap", "Traces bootstrap allocations."),
	/** Traces any allocation activity */
	TRACE_VMC_ALLOCATION_ANY(0x96, "AllocAny", "Traces any allocation."),

	/** Traces one line experimental message in gc trace */
	TRACE_GC_ONE_LINE_EXPERIMENTAL(0x97, "GCOneLineExperimental", "internal GC trace, do not use"),

	/** Traces gcs (basic trace each gc) */
	TRACE_GC_STATISTICS_LEVEL_1(0x98, "GCStatisticLevel1", "Traces GCs (basics)"),

	/** Traces gcs (detailed data each gc) */
	TRACE_GC_STATISTICS_LEVEL_2(0x99, "GCStatisticLevel2", "Traces GCS (detailed)"),

	/** Traces gcs (like 2 but additional trace of each event (basic info)) */
	TRACE_GC_STATISTICS_LEVEL_3(0x9a, "GCStatisticLevel3", "Traces Gcs (detailed + basic event information)"),

	/** Traces gcs (like 2 but additional trace of each event (detailed info)) */
	TRACE_GC_STATISTICS_LEVEL_4(0x9b, "GCStatisticLevel4", "Traces GCs (detailed + detailed event information)"),

	/** Traces gcs (like 2 but additional trace of basic data about reference handling) */
	TRACE_GC_STATISTICS_LEVEL_5(0x9c, "GCStatisticLevel5", "Traces GCs (detailed + basic reference handling information)"),

	/** Traces exceptions and prints byte code for top frames */
	TRACE_EXCEPTIONS_WITH_BYTE_CODE(0x9d, "ExceptionsWithByteCode", "Traces exceptions with byte code excerpt for top frames"),

	/** Traces method calls and prints out params */
	TRACE_METHODS_WITH_PARAMETERS(0x9e, "MethodsWithParameters", "Traces method calls and prints their parameters"),

	/** Traces extended stack trace handling */
	TRACE_EXTENDED_STACK_TRACE(0x9f, "ExtStackTrace", "Traces handling of extendes stack traces"),

	/** Traces detailed class statistics */
	TRACE_DETAILED_CLASS_STATISTICS(0xa0, "DetailedClassStatistic", "Traces detailed class statistics after full GCs."),

	/** Traces gcs (like 2 but additional trace of detailed data about reference handling) */
	TRACE_GC_STATISTICS_LEVEL_6(0xa1, "GCStatisticLevel6", "Traces GCs (detailed + detailed reference handling information)"),

	/** Traces heap manager */
	TRACE_HEAP_MANAGER(0xa2, "HeapManager", "Traces information about the heap manager"),
	/** Traces heap manager internals */
	TRACE_HEAP_MANAGER_INTERNALS(0xa3, "HeapManagerInternals", "Traces internals about the heap manager"),

	/** Traces misc OS internals */
	TRACE_OS_MISC(0xa4, "OsMisc", "Traces miscellaneous OS internals"),

	/** Traces mmap operations */
	TRACE_OS_MMAP(0xa5, "OsMmap", "Obsolete: Traces miscellaneous OS internals (mmap/mprotects etc)"),

	/** Traces signal handling */
	TRACE_OS_SIGNALS(0xa6, "OsSignals", "Traces miscellaneous OS internals (signal handling)"),

	/** Traces profiling stack trace handling */
	TRACE_PROFILING_STACK_TRACE(0xa7, "ProfilingStackTrace", "Traces stack trace handling in profiling"),

	/** Traces profiling stack trace handling internals */
	TRACE_PROFILING_STACK_TRACE_INTERNALS(0xa8, "ProfilingStackTraceInternals", "Traces internals of stack trace handling in profiling"),


	/** Traces byte code utils */
	TRACE_BYTE_CODE_UTILS(0xa9, "ByteCodeUtils", "Traces byte code utils (e.g. used for extended exception messages)"),

	/** Traces bytecode utils internals */
	TRACE_BYTE_CODE_UTILS_INTERNALS(0xaa, "ByteCodeUtilsInternals", "Traces byte code utils (e.g. used for extended exception messages)"),

	/** Traces time based sampling */
	TRACE_PROFILING_TIME_BASED_SAMPLING(0xab, "ProfilingTimeBasedSampling", "Traces time based sampling in profiling"),

	/** Traces time based sampling internals */
	TRACE_PROFILING_TIME_BASED_SAMPLING_INTERNALS(0xac, "ProfilingTimeBasedSamplingInternals", "Traces internals of time based sampling in profiling"),

	/** Traces VM initialization */
	TRACE_VM_INIT(0xae, "VmInit", "Traces internals of VM initialization"),

	/** Traces shared synchronization */
	TRACE_SHARED_SYNCHRONIZATION(0xaf, "SharedSynchronization", "Traces shared synchronization operations"),

	/** Traces shared object load / resolution */
	TRACE_OS_DLL_LOAD(0xb0, "OsDllLoad", "Traces resolution/loads of shared objects"),

	/** Traces open / close of zip files from Java */
	TRACE_JAVA_ZIP_OPEN_CLOSE(0xb1, "JavaZipOpenClose", "Traces open/close operations of zip files from Java (warning: incomplete since sapjvm 9)"),

	/** Traces getEntry on zip files from Java */
	TRACE_JAVA_ZIP_GET_ENTRY(0xb2, "JavaZipGetEntry", "Traces getEntry operations of zip files from Java (warning: incomplete since sapjvm 9)"),

	/** Traces JVMTI */
	TRACE_JVMTI(0xb3, "JVMTI", "Traces JVMTI operations"),

	/** Traces JDK internals */
	TRACE_JDK_INTERNALS(0xb4, "JdkInternals", "Traces JDK internals"),

	/** Traces internals about the SAPJVM monitoring */
	TRACE_MONITORING_INTERNAL(0xb6, "MonitoringInternals", "Traces internals about the SAPJVM monitoring"),

	/** Traces heart beat triggered traces */
	TRACE_HEARTBEAT(0xb7, "HeartBeat", "Traces heart beat events"),

	/** Traces the memory rainy day fund */
	TRACE_RAINY_DAY_FUND(0xb8, "RainyDayFund", "Traces the memory rainy day fund"),

	/** Traces the retrieval of stack traces by JVMTI */
	TRACE_JVMTI_STACK_TRACE_RETRIEVAL(0xb9, "JVMTIStackTraceRetrieval", "Traces the rfetrieval of stack traces by JVMTI"),

	/** Traces spawning of child processes */
	TRACE_SPAWN(0xbb, "Spawn", "Traces spawning of child processes"),

	/** Traces internals of spawning of child processes */
	TRACE_SPAWN_INTERNALS(0xbc, "SpawnInternals", "Traces internals about spawning of child processes"),

	/** Traces arguments of spawning of child processes */
	TRACE_SPAWN_ARGV(0xbd, "SpawnArguments", "Traces arguments for spawned child processes"),

	/** Traces environment of child processes */
	TRACE_SPAWN_ENV(0xbe, "SpawnEnvironment", "Traces environment vector for spawned child processes"),


	/** Traces java heap allocation info */
	TRACE_JAVA_HEAP_ALLOCATION(0xbf, "JavaHeapAllocation", "Traces details about java heap allocation"),
	/** Traces more java heap allocation info */
	TRACE_JAVA_HEAP_ALLOCATION_INTERNALS(0xc0, "JavaHeapAllocationInternals", "Traces more details about java heap allocation"),
	/** Traces class filters */
	TRACE_CLASS_FILTER_INTERNALS(0xc1, "ClassFilterInternals", "Traces the internals of the class filters"),
	/** Traces gc overhead limits */
	TRACE_GC_OVERHEAD_LIMITS(0xc2, "GCOverheadLimits", "Traces the decisions concerning the GC overhead limits"),
	/** Traces stack tracker */
	TRACE_JDWP_STACK_TRACKER(0xc3, "JdwpStackTracker", "Traces the stack tracker extensions of JDWP"),
	/** Traces internals of the par new gc */
	TRACE_PAR_NEW_GC_INTERNALS(0xc4, "ParNewGcInternals", "Traces internals of the par new garbage collector"),
	/** Traces details about the mapping handling */
	TRACE_PROFILING_MAPPING(0xc5, "ProfilingMapping", "Traces the mapping handling in the profiling infrastructure"),
	/** Traces internals of promotion failures */
	TRACE_GC_PROMOTION_FAILURE_INTERNALS(0xc6, "GcPromotionFailureInternals", "Traces internals of promotion failure events during garbage collection"),
	/** Traces virtual memory operations (mmap, shm, etc) */
	TRACE_VIRTUAL_MEMORY(0xc7, "VirtualMemory", "Traces virtual memory allocations (mmap, shm, etc)"),
	/** Traces control area internals */
	TRACE_CONTROL_AREA(0xc8, "ControlArea", "Traces control area internals"),
	/** Trace compiler */
	TRACE_COMPILER(0xc9, "Compiler", "Traces JIT internals"),
	/** Trace stuff for legacy support */
	TRACE_LEGACY(0xca, "Legacy", "Traces legacy stuff like SBL, shared session store etc."),
	/** Trace stuff for VM stuff not broken down */
	TRACE_VM_MISC(0xcb, "VmMisc", "Traces misc. VM information"),
	/** Produce detailed traces of the method coverage tracer */
	TRACE_MCT_INTERNALS(0xcc, "ProfilingMethodCoverageDetails", "Traces details of the method coverage trace");

	/**
	 * The flag number identifies the flag to the VM and is the key for lookup by number. Constants
	 * mix decimal and hex literals: 80 is decimal eighty while 0x81 is 129. New numbers must be
	 * checked against both forms to stay unique.
	 */
	private final int number;

	/**
	 * Short display name such as "Methods". It is returned by getName() and differs from the enum
	 * constant name returned by name(), such as "TRACE_METHODS". Sorting and lookup by name use
	 * this field.
	 */
	private final String name;

	/**
	 * Free text for display only; nothing in this type reads it for lookup or ordering.
	 */
	private final String description;

	/**
	 * Set of all flags
	 */
	private static Set<VmTraceFlag> flagsSorted;
	/**
	 * Mapping of flags by number
	 */
	private static Map<Integer, VmTraceFlag> flagsByNumber;

	/**
	 * Mapping of flags by name
	 */
	private static Map<String, VmTraceFlag> flagsByName;

	/**
	 * Creates a new vm trace flag.
	 * 
	 * @param number
	 *            flag number
	 * @param name
	 *            short name of the flag
	 * @param description
	 *            description of what the flag does
	 */
	VmTraceFlag(int number, String name, String description) {
		this.number = number;
		this.name = name;
		this.description = description;
	}

	/**
	 * Return the flag number.
	 * 
	 * @return flag number
	 * @deprecated Use {@link #getNumber()}
	 */
	@Deprecated
	public final int getFlagnumber() {
		// Deprecated alias; returns exactly the same value as getNumber().
		return number;
	}

	/**
	 * Return the flag number.
	 * 
	 * @return flag number
	 */
	public final int getNumber() {
		// Same value the VM and flagsByNumber() use as the key for this flag.
		return number;
	}

	/**
	 * Return the name of the flag.
	 * 
	 * @return name of flag
	 */
	public final String getName() {
		// Matched case-insensitively by getFlagByName and compared case-sensitively when
		// getFlags() sorts.
		return name;
	}

	/**
	 * Get the description of what the flag does.
	 * 
	 * @return description of flag
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Get list of all flags sorted by name
	 * 
	 * @return list of all available trace flags in the VM
	 */
	public static Set<VmTraceFlag> getFlags() {

		// The null check is repeated inside the lock so that threads racing past the first check
		// still build the set only once. The set is filled in a local and assigned to the field
		// only when complete.
		if (flagsSorted == null) {
			synchronized (VmTraceFlag.class) {
				if (flagsSorted == null) {
					// Ordering and uniqueness come from the short name only, compared
					// case-sensitively. For example, "CMSFreeListSpaceCensus" sorts before
					// "ChunkedProfilingFile" because 'M' comes before 'h'. Two constants with
					// equal short names would collapse into one entry.
					Set<VmTraceFlag> tmp = new TreeSet<VmTraceFlag>((flag1, flag2) -> {
						return flag1.name.compareTo(flag2.name); });
					// Every constant is added, in declaration order, but the comparator decides
					// the final order.
					for (VmTraceFlag flag : VmTraceFlag.values()) {
						tmp.add(flag);
					}
					flagsSorted = tmp;
				}
			}
		}

		// This is the cached set itself, shared by every caller, so any change a caller makes to
		// it is seen by all later callers.
		return flagsSorted;

	}
	
	/**
	 * Lazily builds the shared number-to-flag map on first use, with the same build-then-assign
	 * pattern as getFlags().
	 */
	private static Map<Integer, VmTraceFlag> flagsByNumber() {
		if (flagsByNumber == null) {
			synchronized (VmTraceFlag.class) {
				if (flagsByNumber == null) {
					Map<Integer, VmTraceFlag> tmp = new HashMap<Integer, VmTraceFlag>();
					for (VmTraceFlag flag : VmTraceFlag.values()) {
						// A number used by two constants would keep only the later one in
						// declaration order, so every flag number must be unique.
						tmp.put(flag.getNumber(), flag);
					}
					// Assigned only after all constants are in the map.
					flagsByNumber = tmp;
				}
			}
		}
		// Returns the shared map instance; lookups must not change it.
		return flagsByNumber;
	}
	
	/**
	 * Lazily builds the shared map from lowercased short name to flag on first use.
	 */
	private static Map<String, VmTraceFlag> flagsByName() {
		if (flagsByName == null) {
			synchronized (VmTraceFlag.class) {
				if (flagsByName == null) {
					Map<String, VmTraceFlag> tmp = new HashMap<String, VmTraceFlag>();
					for (VmTraceFlag flag : VmTraceFlag.values()) {
						// Keys are lowercased so lookup by name ignores case, for example "jvmti",
						// "JVMTI" and "Jvmti" all find TRACE_JVMTI. Two short names differing only
						// in case would share one key, and the later constant in declaration order
						// would replace the earlier.
						tmp.put(flag.getName().toLowerCase(), flag);
					}
					// Assigned only after all constants are in the map.
					flagsByName = tmp;
				}
			}
		}
		return flagsByName;
	}

	/**
	 * Retrieve flag by flag number.
	 * 
	 * @param flagnumber
	 *            flag number
	 * @return flag with the passed flag number or <code>null</code>
	 * @deprecated Use {@link #getFlagByNumber(int)}
	 */
	@Deprecated
	public static VmTraceFlag getFlagByFlagnumber(int flagnumber) {
		// Deprecated alias that delegates unchanged, so both methods always agree.
		return getFlagByNumber(flagnumber);
	}
	
	/**
	 * Retrieve flag by flag number.
	 * 
	 * @param number
	 *            flag number
	 * @return flag with the passed flag number or <code>null</code>
	 */
	public static VmTraceFlag getFlagByNumber(int number) {
		// The get reads the field directly. This only works because the flagsByNumber() call on
		// the left has already run and filled that field. Reversing the two would dereference a
		// possibly null field. A number no constant carries yields null.
		return flagsByNumber().containsKey(number) ? flagsByNumber.get(number) : null;
	}
	
	/**
	 * Retrieve flag by name.
	 * Note that the comparison is case insensitive.
	 * 
	 * @param name
	 *            name of the flag
	 * @return flag with the given name or <code>null</code>
	 */
	public static VmTraceFlag getFlagByName(String name) {

		// A null name throws NullPointerException here rather than returning null. The default
		// locale is used for lowercasing, the same way keys are lowercased when the map is built.
		// The two must stay alike or lookups miss.
		String nameLower = name.toLowerCase();
		return flagsByName().containsKey(nameLower) ? flagsByName.get(nameLower) : null;

	}

}
