package com.sap.jvm.monitor.vm;

/**
 * Enumeration that lists all supported monitor operation IDs, the appropriate operation functions, and the count of
 * arguments the corresponding function does need.
 */
public enum MonitorOperation {
	/** operation id for heap dump */
	DUMP_HEAP("dumpheap", "dump_heap", 3),

	/** operation id for stack trace retrieving */
	GET_STACK_TRACE("threaddump", "thread_dump", 3),

	/** operation id for a complete list of current system properties */
	GET_SYSTEM_PROPERTIES("properties", "get_system_properties", 1),

	/** operation id for listing all supported operations */
	HAS_OPERATION("hasoperation", "has_operation", 1),

	/** operation id for getting the number of instances of each class loaded in the system */
	GET_CLASS_STATISTIC("classstatistic", "print_class_statistic", 2),

	/** operation id for listing all codeblobs */
	GET_CODE_BLOBS("codeblobs", "print_codeblobs", 3),

	/** operation id for retrieving hs_error% info */
	GET_HS_ERROR_INFO("errorinfo", "print_hs_error_info", 1),

	/** operation id for retrieving dynamically linked libraries */
	GET_DLL_INFO("dllinfo", "print_dll_info", 1),

	/** operation id for retrieving native memory statistics infos */
	GET_SYMBOL_INFO("symbolinfo", "print_symbol_info", 2),

	/** operation id for retrieving gc history */
	GET_GC_HISTORY("gchistory", "print_gc_history", 1),

	/** operation id for querying XRAY flight recorder */
	GET_FLIGHT_RECORDER("flightrecorder", "print_flight_recorder", 2),

	/** operation id for querying the complete live GC history */
	RETRIEVE_COMPLETE_GC_HISTORY("gchistoryfile", "retrieve_gc_history", 0),

	/** operation id for deoptimizing a method (callable way to trigger the jvmti Deopt as provided by JVMTI module) */
	DEOPTIMIZE_METHOD("deoptimize", "deoptimize_method", 1),

	/** operation id for deoptimizing all methods of all java threads */
	DEOPTIMIZE_ALL("deoptimizeall", "deoptimize_all", 0),

	/** operation id for triggering an OSR compile of a method */
	FORCE_OSR_COMPILE("forceosrcompile", "force_osr_compile", 2),

	/** operation id for triggering an compile of a method */
	FORCE_COMPILE("forcecompile", "force_compile", 2),

	/** operation id for querying statistics of metaspace (experimental) */
	GET_METASPACE_STAT("metaspacestat", "print_metaspace_statistics", 2),

	/** operation id for printing a complete memory map of metaspace (experimental) */
	GET_METASPACE_MAP("metaspacemap", "print_metaspace_map", 2),

	/** operation id for printing malloc statistics for a detailed description see hprof.os.c */
	GET_MALLOCSTAT("mallocstat", "print_malloc_statistics", 1),

	/** operation id for printing internals for malloc statistics see hprof.os.c */
	GET_MALLOCSTAT_INTERNALS("mallocstat_int", "print_malloc_statistics_internals", 1),

	/** operation id for printing internals of the classloader caches */
	GET_CCS_INTERNALS("ccs_internals", "print_ccs_internals", 1),

	/** operation id for starting malloc statistics for a detailed description see hprof.os.c */
	MALLOCSTAT_STARTCAP("mallocstatstart", "mallocstat_startcap", 0),

	/** operation id for stopping malloc statistics for a detailed description see hprof.os.c */
	MALLOCSTAT_STOPCAP("mallocstatstop", "mallocstat_stopcap", 0),

	/** operation id for resetting malloc statistics for a detailed description see hprof.os.c */
	MALLOCSTAT_RESET("mallocstatreset", "mallocstat_reset", 0),

	/** operation id for printing information about signal Handlers */
	GET_SIGNAL_HANDLERS("prtsighdl", "print_signal_handlers", 1),

	/** operation id for printing system information (options and system properties) */
	GET_SYSTEM_INFORMATION("systeminfo", "print_system_info", 2),

	/** operation id for printing the memory histogram */
	GET_MEMHIST("memhist", "memhist", 1),

	/** operation id for JIT infos */
	GET_JIT_INFO("jitinfo", "jitinfo", 3),
	
	/** operation id for the class data graph */
	GET_CLASS_DATA_GRAPH_INFO("clsdatagraph", "print_class_data_graph", 2);
	 

	/**
	 * The short name matched by getByOperationID. The lookup returns the first constant in
	 * declaration order that matches, so IDs must differ between constants.
	 */
	private final String operationID;

	/**
	 * Name of the operation function, kept apart from the short ID. The two are equal only for
	 * memhist and jitinfo.
	 */
	private final String operationFunc;

	/**
	 * The number of arguments the function needs, from 0 to 3 across the constants above.
	 */
	private final int numArguments;

	// Enum constructor
	MonitorOperation(final String operationID, final String operationFunc, final int numArguments) {
		this.operationID = operationID;
		this.operationFunc = operationFunc;
		this.numArguments = numArguments;
	}

	/**
	 * Gets the monitor operation ID for the current operation.
	 * 
	 * @return the operationID
	 */
	public final String getOperationID() {
		return this.operationID;
	}

	/**
	 * Gets the monitor operation function for the current operation.
	 * 
	 * @return the operationFunc
	 */
	public final String getOperationFunction() {
		return this.operationFunc;
	}

	/**
	 * Gets the numArguments for the current operation.
	 * 
	 * @return the numArguments
	 */
	public int getNumArguments() {
		return numArguments;
	}

	/**
	 * Searches for a {@link MonitorOperation} whose ID matches the given ID string.
	 * 
	 * @param operationID The requested operation ID
	 * @return The single {@link MonitorOperation} that matches the given identifier or <tt>null</tt> if no operation
	 *         could be found.
	 */
	public static MonitorOperation getByOperationID(String operationID) {
		// Linear scan. values() returns a new array on every call, and with this few constants
		// that cost is small.
		for (MonitorOperation op : MonitorOperation.values()) {
			// equals is called on the stored ID, so a null argument finds no match and does not
			// throw. Matching is case-sensitive: "DumpHeap" does not find DUMP_HEAP.
			if (op.getOperationID().equals(operationID)) {
				return op;
			}
		}
		// Unknown IDs give null, never an exception, so callers must check the result.
		return null;
	}
}
