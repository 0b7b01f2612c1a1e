/*
 * Defines the catalogue of VM trace flags as enum constants, each carrying a numeric code, a short
 * display name and a one-line description. Three lazily built static caches sit on top of the
 * constants: a set ordered by display name, a map from code to flag and a map from lower-cased
 * display name to flag. Each cache is created at most once under the class lock and then reused,
 * so later lookups cost only a field read and a map access. The lookups return null rather than
 * throwing when nothing matches, so callers must check the result.
 */
package com.sap.jvm.monitor.vm;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Trace flags (for filtering of the VM trace. Extensible by adding
 * new values, tracemessage can be postfixed by corresponding name so
 * customers can identify or filter traceinformation, jtracer layers
 * can collect traceinformation.
 *
 */
public enum VmTraceFlag {

	/**
	 * Each constant passes its numeric code, its display name and its description to the
	 * constructor in that order. Codes are not contiguous, so the ordinal of a constant cannot
	 * stand in for its code; lookups by code go through getFlagByNumber.
	 */
	TRACE_METHODS                                (0x00000001,"Methods","Traces every method call."),
	TRACE_EXCEPTIONS                             (0x0000000e,"Exceptions","Traces java exception handling."),
	TRACE_CLASSLOADING                           (0x00000012,"ClassLoading","Traces class loading."),
	TRACE_CLASSLOADING_STACKS                    (0x00000013,"ClassLoadingStacks","Traces class loading with stacks (needs cass loading trace)."),
	TRACE_CLASSUNLOADING                         (0x00000017,"ClassUnloading","Traces class unloading."),

	TRACE_CONTROLS                               (0x00000020,"Controls","Traces basic operations done by the VM controls."),
	TRACE_CONTROLS_INTERNALS                     (0x00000021,"ControlsInternals","Traces internals of the VM controls."),
	TRACE_DEBUG_ON_DEMAND                        (0x00000022,"DebugOnDemand","Traces the debug on demand functionality."),
	TRACE_DEBUG_MODIFICATIONS                    (0x00000023,"DebugModifications","Traces modifications done to programs and program flow during debugging."),

	TRACE_FILE_IO                                (0x00000027,"FileIoBasic","Traces basic file IO (open/close)."),
	TRACE_FILE_IO_READ_WRITE                     (0x00000028,"FileIoReadWrite","Traces file IO read and write."),
	TRACE_FILE_IO_READ_WRITE_DATA                (0x00000029,"FileIoReadWriteData","Trace file IO read and write and dumps the data read and written."),

	TRACE_NET                                    (0x0000002b,"NetworkIoBasic","Traces basic network operations (bind, accept, listen, ...)."),
	TRACE_NET_SEND_RECV                          (0x0000002c,"NetworkIoSendReceive","Traces send and receive network operations."),
	TRACE_NET_SEND_RECV_DATA                     (0x0000002d,"NetworkIoSendReceiveData","Traces send and receive network operations and dumping the data send or received."),
	TRACE_NET_HOST_NAME_LOOKUP                   (0x0000002e,"NetworkIoHostNameLookup","Traces host name lookup operations."),
	TRACE_NET_REVERSE_HOST_NAME_LOOKUP           (0x0000002f,"NetworkIoReverseHostNameLookup","Traces reverse host name lookup operations."),
	TRACE_NET_REVERSE_HOST_NAME_LOOKUP_TIME      (0x00000030,"NetworkIoReverseHostNameLookupTime","Traces the duration of reverse host name lookup operations."),

	TRACE_JDWP                                   (0x00000031,"Jdwp","Traces JDWP packets exchanged between the JDPA library and the debugger."),
	TRACE_JDWP_INTERNALS                         (0x00000032,"JdwpInternals","Traces JDWP internals."),

	TRACE_CLASS_STATISTICS                       (0x00000038,"ClassStatistic","Traces class statistics after full GCs."),

	TRACE_CMS_PLAB_REFILL_SAMPLING                            (0x0000003a,"CMSPLABRefillSampling","Traces the sampled time spent while refilling the PLABs during each young generation GC."),
	TRACE_CMS_FREE_LIST_SPACE_CENSUS                          (0x0000003b,"CMSFreeListSpaceCensus","Traces the CMS free list space census at each young generation garbage collection."),
	TRACE_CONC_MARK_SWEEP_GC                       (0x0000003c,"ConcMarkSweepGC","Traces the concurrent mark sweep garbage collector"),
	TRACE_CONC_MARK_SWEEP_GC_INTERNALS             (0x0000003d,"ConcMarkSweepGCInternals","Traces internals of the concurrent mark sweep garbage collector"),
	TRACE_GARBAGE_FIRST_GC                         (0x0000003e,"GarbageFirstGC","Traces the garbage first garbage collector"),
	TRACE_GARBAGE_FIRST_GC_INTERNALS               (0x0000003f,"GarbageFirstGCInternals","Traces internals of the garbage first garbage collector"),

	// PROFILING
	TRACE_PROFILING                                       (0x00000040,"Profiling","Traces profiling."),
	TRACE_PROFILING_INTERNALS                             (0x00000041,"ProfilingInternals","Traces profiling internals."),
	TRACE_MPT_BASICS                                      (0x00000046,"ProfilingMPTBasics","Traces basics of the method parameter trace"),
	TRACE_MPT_VALUES                                      (0x00000047,"ProfilingMPTValues","Traces the values wirtten by the method parameter trace"),
	TRACE_MPT_INTERNALS                                   (0x00000048,"ProfilingMPTInternals","Traces the internals of the method parameter trace"),
	TRACE_MPT_MODIFIERS                                   (0x00000049,"ProfilingMPTModifiers","Traces the modifiers of the method parameter trace"),
	TRACE_SYNC_BASICS                                     (0x0000004a,"ProfilingSyncBasics","Traces basics of the synchronization trace"),
	TRACE_IO_BASICS                                       (0x0000004b,"ProfilingIOBasics","Traces basics of the profiling I/O trace"),
	TRACE_NETIO_BASICS                                    (0x0000004c,"ProfilingNetBasics","Traces basics of the profiling network trace"),
	
	TRACE_CHUNKED_PROFILING_FILE                          (0x00000050,"ChunkedProfilingFile","Traces operations of chunked profiling files"),

	// VIRTUAL MACHINE CONTROL
	TRACE_VMC_ALLOCATION_LOCAL_MISC                       (0x00000080+0x1,"AllocLocalMisc","Traces allocations referrering to local misc."),
	/**
	 * From here the codes are written as a base plus an offset; the sum is a constant expression
	 * folded at compile time, so 0x80 + 0x4 is stored as 0x84 (132).
	 */
	TRACE_VMC_ALLOCATION_SHARED_DATA                      (0x00000080+0x4,"AllocSharedData","Traces allocations referring to shared data."),
	TRACE_VMC_ALLOCATION_SHARED_MISC                      (0x00000080+0x6,"AllocSharedMisc","Traces allocations referring to shared misc data."),
	TRACE_VMC_ALLOCATION_SHARED_BOOTSTRAP                 (0x00000080+0x7,"AllocSharedBootstrap","Traces bootstrap allocations."),
	/**
	 * 0x80 + 0x16 gives 0x96 (150), which is the key getFlagByNumber uses to find this constant.
	 */
	TRACE_VMC_ALLOCATION_ANY                              (0x00000080+0x16,"AllocAny","Traces any allocation."),

	// GC
	TRACE_GC_ONE_LINE_EXPERIMENTAL                        (0x00000080+0x17,"GCOneLineExperimental","internal GC trace, do not use"),
	TRACE_GC_STATISTICS_LEVEL_1                           (0x00000080+0x18,"GCStatisticLevel1","Traces GCs (basics)"),
	TRACE_GC_STATISTICS_LEVEL_2                           (0x00000080+0x19,"GCStatisticLevel2","Traces GCS (detailed)"),
	TRACE_GC_STATISTICS_LEVEL_3                           (0x00000080+0x1a,"GCStatisticLevel3","Traces Gcs (detailed + basic event information)"),
	TRACE_GC_STATISTICS_LEVEL_4                           (0x00000080+0x1b,"GCStatisticLevel4","Traces GCs (detailed + detailed event information)"),
	TRACE_GC_STATISTICS_LEVEL_5                           (0x00000080+0x1c,"GCStatisticLevel5","Traces GCs (detailed + basic reference handling information)"),
	TRACE_EXCEPTIONS_WITH_BYTE_CODE                       (0x00000080+0x1d,"ExceptionsWithByteCode","Traces exceptions with byte code excerpt for top frames"),
	TRACE_METHODS_WITH_PARAMETERS                         (0x00000080+0x1e,"MethodsWithParameters","Traces method calls and prints their parameters"),
	TRACE_EXTENDED_STACK_TRACE                            (0x00000080+0x1f,"ExtStackTrace","Traces handling of extendes stack traces"),
	TRACE_DETAILED_CLASS_STATISTICS                       (0x00000080+0x20,"DetailedClassStatistic","Traces detailed class statistics after full GCs."),
	TRACE_GC_STATISTICS_LEVEL_6                           (0x00000080+0x21,"GCStatisticLevel6","Traces GCs (detailed + detailed reference handling information)"),
	TRACE_HEAP_MANAGER                                    (0x00000080+0x22,"HeapManager","Traces information about the heap manager"),
	TRACE_HEAP_MANAGER_INTERNALS                          (0x00000080+0x23,"HeapManagerInternals","Traces internals about the heap manager"),
	TRACE_OS_MISC                                         (0x00000080+0x24,"OsMisc","Traces miscellaneous OS internals"),
	TRACE_OS_MMAP                                         (0x00000080+0x25,"OsMmap","Obsolete: Traces miscellaneous OS internals (mmap/mprotects etc)"),
	TRACE_OS_SIGNALS                                      (0x00000080+0x26,"OsSignals","Traces miscellaneous OS internals (signal handling)"),
	TRACE_PROFILING_STACK_TRACE                           (0x00000080+0x27,"ProfilingStackTrace","Traces stack trace handling in profiling"),
	TRACE_PROFILING_STACK_TRACE_INTERNALS                 (0x00000080+0x28,"ProfilingStackTraceInternals","Traces internals of stack trace handling in profiling"),
	TRACE_BYTE_CODE_UTILS                                 (0x00000080+0x29,"ByteCodeUtils","Traces byte code utils (e.g. used for extended exception messages)"),
	TRACE_BYTE_CODE_UTILS_INTERNALS                       (0x00000080+0x2a,"ByteCodeUtilsInternals","Traces byte code utils (e.g. used for extended exception messages)"),
	TRACE_PROFILING_TIME_BASED_SAMPLING                   (0x00000080+0x2b,"ProfilingTimeBasedSampling","Traces time based sampling in profiling"),
	TRACE_PROFILING_TIME_BASED_SAMPLING_INTERNALS         (0x00000080+0x2c,"ProfilingTimeBasedSamplingInternals","Traces internals of time based sampling in profiling"),
	TRACE_VM_INIT                                         (0x00000080+0x2e,"VmInit","Traces internals of VM initialization"),
	TRACE_SHARED_SYNCHRONIZATION                          (0x00000080+0x2f,"SharedSynchronization","Traces shared synchronization operations"),
	TRACE_OS_DLL_LOAD                                     (0x00000080+0x30,"OsDllLoad","Traces resolution/loads of shared objects"),
	TRACE_JAVA_ZIP_OPEN_CLOSE                             (0x00000080+0x31,"JavaZipOpenClose","Traces open/close operations of zip files from Java (warning: incomplete since sapjvm 9)"),
	TRACE_JAVA_ZIP_GET_ENTRY                              (0x00000080+0x32,"JavaZipGetEntry","Traces getEntry operations of zip files from Java (warning: incomplete since sapjvm 9)"),
	TRACE_JVMTI                                           (0x00000080+0x33,"JVMTI","Traces JVMTI operations"),
	TRACE_JDK_INTERNALS                                   (0x00000080+0x34,"JdkInternals","Traces JDK internals"),
	TRACE_MONITORING_INTERNAL                             (0x00000080+0x36,"MonitoringInternals","Traces internals about the SAPJVM monitoring"),
	TRACE_HEARTBEAT                                       (0x00000080+0x37,"HeartBeat","Traces heart beat events"),
	TRACE_RAINY_DAY_FUND                                  (0x00000080+0x38,"RainyDayFund","Traces the memory rainy day fund"),
	TRACE_JVMTI_STACK_TRACE_RETRIEVAL                     (0x00000080+0x39,"JVMTIStackTraceRetrieval","Traces the rfetrieval of stack traces by JVMTI"),
	TRACE_SPAWN                                           (0x00000080+0x3b,"Spawn","Traces spawning of child processes"),
	TRACE_SPAWN_INTERNALS                                 (0x00000080+0x3c,"SpawnInternals","Traces internals about spawning of child processes"),
	TRACE_SPAWN_ARGV                                      (0x00000080+0x3d,"SpawnArguments","Traces arguments for spawned child processes"),
	TRACE_SPAWN_ENV                                       (0x00000080+0x3e,"SpawnEnvironment","Traces environment vector for spawned child processes"),
	TRACE_JAVA_HEAP_ALLOCATION                        (0x00000080+0x3f,"JavaHeapAllocation","Traces details about java heap allocation"),
	TRACE_JAVA_HEAP_ALLOCATION_INTERNALS              (0x00000080+0x40,"JavaHeapAllocationInternals","Traces more details about java heap allocation"),
	TRACE_CLASS_FILTER_INTERNALS                          (0x00000080+0x41,"ClassFilterInternals","Traces the internals of the class filters"),
	TRACE_GC_OVERHEAD_LIMITS                              (0x00000080+0x42,"GCOverheadLimits","Traces the decisions concerning the GC overhead limits"),
	TRACE_JDWP_STACK_TRACKER                              (0x00000080+0x43,"JdwpStackTracker","Traces the stack tracker extensions of JDWP"),
	TRACE_PAR_NEW_GC_INTERNALS                            (0x00000080+0x44,"ParNewGcInternals","Traces internals of the par new garbage collector"),
	TRACE_PROFILING_MAPPING                               (0x00000080+0x45,"ProfilingMapping","Traces the mapping handling in the profiling infrastructure"),
	TRACE_GC_PROMOTION_FAILURE_INTERNALS                  (0x00000080+0x46,"GcPromotionFailureInternals","Traces internals of promotion failure events during garbage collection"),
	TRACE_VIRTUAL_MEMORY                                  (0x00000080+0x47,"VirtualMemory","Traces virtual memory allocations (mmap, shm, etc)"),
	TRACE_CONTROL_AREA                                    (0x00000080+0x48,"ControlArea","Traces control area internals"),
	TRACE_COMPILER                                        (0x00000080+0x49,"Compiler","Traces JIT internals"),
	TRACE_LEGACY                                          (0x00000080+0x4a,"Legacy","Traces legacy stuff like SBL, shared session store etc."),
	/**
	 * The semicolon ends the constant list; a new flag goes before it with a code and a display
	 * name not used by any other constant, because both lookup maps key on those values and a
	 * repeat would hide the earlier constant.
	 */
	TRACE_VM_MISC                                         (0x00000080+0x4b,"VmMisc","Traces misc. VM information");

	/**
	 * The display name held in this field is separate from the constant identifier returned by
	 * Enum.name(); for TRACE_VMC_ALLOCATION_ANY it is "AllocAny". Only this field is used by the
	 * name lookup and by the ordering in getFlags.
	 */
	private final int number;
	private final String name;
	private final String description;

	/**
	 * Enum constructors are implicitly private and run once per constant during class
	 * initialization, before any static method below can be called.
	 */
	private VmTraceFlag(final int number, final String name, final String description) {
		this.number = number;
		this.name = name;
		this.description = description;
	}

	/**
	 * Return the flag number (to be used in traceflag messages).
	 * @return the number
	 * @deprecated use {@link #getNumber()} instead
	 */
	@Deprecated
	public final int getFlagnumber() {
		// Same value as getNumber; both read the single number field.
		return number;
	}

	/**
	 * Return the flag number (to be used in traceflag messages).
	 * @return the number
	 */
	public final int getNumber() {
		return number;
	}
	
	/**
	 * Return the flag name. Extended traceflags use the name for filtering.
	 * @return the name
	 */
	public final String getName() {
		// Returns the display name, not the constant identifier; toString still yields the
		// identifier because it is not overridden, so VmTraceFlagsSet.toString prints identifiers
		// such as TRACE_METHODS.
		return name;
	}

	/**
	 * Return a (short) description.
	 * @return the description
	 */
	public final String getDescription() {
		return description;
	}

	/**
	 * Cache for getFlags; null until the first call builds it, after which the same set instance
	 * is handed to every caller, so changes made through the returned set are seen by all later
	 * callers.
	 */
	private static Set<VmTraceFlag> flagsSorted = null;

	/**
	 * Returns all known flags perhaps not yet supported by the
	 * VM. Look at the trace flags returned by
	 * {@code getTraceFlags} to get the trace flags supported by
	 * the currently connected VM.
	 * <p>
	 * Attention: supported flags must not be used when accessing
	 * older VMs.
	 * @return a set containing all flags
	 */
	public static Set<VmTraceFlag> getFlags() {
		// The first null check avoids taking the class lock once the cache exists; the second,
		// inside the lock, keeps two threads that both saw null from building the set twice.
		if (flagsSorted == null) {
			synchronized (VmTraceFlag.class) {
				if (flagsSorted == null) {
					// A TreeSet with this comparator orders by display name rather than
					// declaration order, using case-sensitive String.compareTo; so
					// "CMSFreeListSpaceCensus" sorts before "ChunkedProfilingFile" because 'M'
					// (77) is lower than 'h' (104).
					final Set<VmTraceFlag> tmp =
						new TreeSet<VmTraceFlag>(
							new Comparator<VmTraceFlag>() {
								@Override
								public int compare(final VmTraceFlag paramFlag1, final VmTraceFlag paramFlag2) {
									// Two flags with equal display names would compare as 0 and
									// the TreeSet would keep only the first added; the current
									// display names are all distinct, so every constant appears in
									// the set.
									return paramFlag1.name.compareTo(paramFlag2.name);
								}
							}
						);
					for (final VmTraceFlag flag : VmTraceFlag.values()) tmp.add(flag);
					// The set is fully populated in a local before being assigned, so the field is
					// only set to a completely filled set.
					flagsSorted = tmp;
				}
			}
		}
		return flagsSorted;
	}

	private static Map<Integer, VmTraceFlag> flagsByNumber = null;
	/**
	 * Lazily built lookup from code to flag, guarded the same way as getFlags; HashMap.put keeps
	 * the last constant for a repeated code, so codes must stay unique for every flag to be found.
	 */
	private static Map<Integer, VmTraceFlag> flagsByNumber() {
		if (flagsByNumber == null) {
			synchronized (VmTraceFlag.class) {
				if (flagsByNumber == null) {
					final Map<Integer, VmTraceFlag> tmp = new HashMap<Integer, VmTraceFlag>();
					// getNumber() is autoboxed to an Integer key; lookups with an int box the same
					// way, so 0x84 and 132 find the same entry.
					for (final VmTraceFlag flag : VmTraceFlag.values()) tmp.put(flag.getNumber(), flag);
					flagsByNumber = tmp;
				}
			}
		}
		return flagsByNumber;
	}

	private static Map<String, VmTraceFlag> flagsByName = null;
	private static Map<String, VmTraceFlag> flagsByName() {
		if (flagsByName == null) {
			synchronized (VmTraceFlag.class) {
				if (flagsByName == null) {
					final Map<String, VmTraceFlag> tmp = new HashMap<String, VmTraceFlag>();
					// Keys are lower-cased display names, so getFlagByName can match regardless of
					// case: "AllocAny" is stored under "allocany". toLowerCase uses the default
					// locale here and in getFlagByName, so both sides transform names the same
					// way.
					for (final VmTraceFlag flag : VmTraceFlag.values()) tmp.put(flag.getName().toLowerCase(), flag);
					flagsByName = tmp;
				}
			}
		}
		return flagsByName;
	}

	/**
	 *
	 * @return An enumeration {@link VmTraceFlag} that represents
	 * one single flag identified by the {@code flagnumber} if
	 * existing. {@code null} otherwise.
	 * @deprecated use {@link #getFlagByNumber(int)} instead
	 */
	@Deprecated
	public static VmTraceFlag getFlagByFlagnumber(final int flagnumber) {
		// Delegates unchanged, so it returns null in the same cases as getFlagByNumber.
		return getFlagByNumber(flagnumber);
	}

	/**
	 *
	 * @return An enumeration {@link VmTraceFlag} that represents
	 * one single flag identified by the {@code number} if
	 * existing. {@code null} otherwise.
	 */
	public static VmTraceFlag getFlagByNumber(final int number) {
		// Calling flagsByNumber() in the condition builds the cache before the field is read
		// directly in the branch. Example: 150 (0x96) returns TRACE_VMC_ALLOCATION_ANY, while 2
		// matches no code and returns null.
		return flagsByNumber().containsKey(number) ? flagsByNumber.get(number) : null;
	}

	/**
	 *
	 * @return An enumeration {@link VmTraceFlag} that represents
	 * one single flag identified by the case-insensitive {@code name} if
	 * existing. {@code null} otherwise.
	 */
	public static VmTraceFlag getFlagByName(final String name) {
		// A null name throws NullPointerException here, before any lookup; only non-null names
		// that match no flag produce null.
		final String nameLower = name.toLowerCase();
		// Example: "ALLOCANY" becomes "allocany" and finds TRACE_VMC_ALLOCATION_ANY; the constant
		// identifier "TRACE_VMC_ALLOCATION_ANY" is not a key and yields null.
		return flagsByName().containsKey(nameLower) ? flagsByName.get(nameLower) : null;
	}

}
