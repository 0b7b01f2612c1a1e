package com.sap.jvm.monitor.vm;

/**
 * Enumeration for the available operations to receive information about the monitored JVM. The
 * {@link MonitorOperation}s differ in the number of arguments they take.
 * @deprecated
 */
public enum MonitorOperation {
    /**
     * Creates a heap dump of the monitored VM.
     */
    DUMP_HEAP ("dumpheap", "dump_heap", 3),
    
    /**
     * Gets the native stack trace of all threads of the monitored VM.
     */
    GET_STACK_TRACE ("threaddump", "thread_dump", 3),

    /**
     * Gets the system properties of the monitored VM.
     */
    GET_SYSTEM_PROPERTIES ("properties", "get_system_properties", 1),
    
    /**
     * Lists available operations
     */
    HAS_OPERATION ("hasoperation", "has_operation", 1),
    
    /**
     * Gets the class statistic of the monitored VM.
     */
    GET_CLASS_STATISTIC ("classstatistic", "print_class_statistic", 2),
    
    /**
     * Gets the code blobs of the monitored VM.
     */
    GET_CODE_BLOBS ("codeblobs", "print_codeblobs", 3),
    
    /**
     * Gets the jvm_error file of the monitored VM.
     */
    GET_HS_ERROR_INFO ("errorinfo", "print_hs_error_info", 1),

    /**
     * Gets a dynamic library (DLL) localization and (on Windows platforms)
     * version information.
     */
    GET_DLL_INFO ("dllinfo", "print_dll_info", 1), 
    
    /**
     * Gets the symbol section informations of the monitored VM.
     */
    GET_SYMBOL_INFO ("symbolinfo", "print_symbol_info", 2),
    
    /**
     * Gets the garbage collector history of the monitored VM.
     */
    GET_GC_HISTORY  ("gchistory", "print_gc_history", 1),
    
    /**
     * Gets the flight recorder records of the monitored VM.
     */
    GET_FLIGHT_RECORDER ("flightrecorder", "print_flight_recorder", 2),

    /**
     * Gets the currently active gc history of the monitored VM.
     */
    RETRIEVE_COMPLETE_GC_HISTORY  ("gchistoryfile", "retrieve_gc_history", 0),

    /**
     * Deoptimizes the specified method.
     */
    DEOPTIMIZE_METHOD ("deoptimize", "deoptimize_method", 1),

    /**
     * Deoptimizes all methods.
     */
    DEOPTIMIZE_ALL ("deoptimizeall", "deoptimize_all", 0),

    /**
     * Creates OSR nmethod for the specified method.
     */
    FORCE_OSR_COMPILE ("forceosrcompile", "force_osr_compile", 2),

    /**
     *  Creates nmethod for the specified method.
     */
    FORCE_COMPILE ("forcecompile", "force_compile", 2),

    /**
     * Gets the arena statistic of the monitored VM (argument: "full" or "brief").
     */
    GET_ARENASTAT ("arenastat", "arenastat", 1),

    /**
     * Gets statistic about the metaspace.
     */
    GET_METASPACE_STAT ("metaspacestat", "print_metaspace_statistics", 2),

    /**
     * Gets a map describing all existing metaspace arenas and its chunks. 
     */
    GET_METASPACE_MAP ("metaspacemap", "print_metaspace_map", 2),
    
    /**
     * Gets full statistics describing C standard library native malloc allocations. 
     */
    GET_MALLOCSTAT ("mallocstat", "print_malloc_statistics", 1),

    /**
     * Gets internal malloc statistics.
     */
    GET_MALLOCSTAT_INTERNALS ("mallocstat_int", "print_malloc_statistics_internals", 1),

    /**
     * Gets information and statistics about ccs hash tables stored in the C heap.
     */
    GET_CCS_INTERNALS ("ccs_internals", "print_ccs_internals", 1),

    /**
     * Enable fine grained malloc statistics.
     */
    MALLOCSTAT_STARTCAP ("mallocstatstart", "mallocstat_startcap", 0),

    /**
     * Disable fine grained malloc statistics.
     */
    MALLOCSTAT_STOPCAP ("mallocstatstop", "mallocstat_stopcap", 0),

    /**
     * Reset all capped malloc statistics.
     */
    MALLOCSTAT_RESET ("mallocstatreset", "mallocstat_reset", 0),

    /**
     * Gets the handlers for registered Signals
     */
    GET_SIGNAL_HANDLERS ("prtsighdl", "print_signal_handlers", 1),

    /**
     * Gets information about the kernel and the system
     */
    GET_SYSTEM_INFORMATION ("systeminfo", "print_system_info", 2),

    /**
     * Gets the vitals of the monitored VM.
     */
    GET_MEMHIST ("memhist", "vitals", 1),
    
    /**
     * Gets the compilation history of the monitored VM.
     */
    GET_JIT_INFO("jitinfo", "jitinfo", 3),

    /**
     * Gets the method information for a filter (second argument: "false", "true" or "all" details).
     */
    GET_METHOD_INFO ("methodinfo", "get_methodinfo", 2),

    /**
     * Makes the monitored VM read its compile command file again.
     */
    REREAD_COMMAND_FILE ("rereadcmndfile", "reread_cmd_file", 0),
    
    /**
     * Gets a data flow graph of a choosen classes allocated instances.
     */
    GET_CLASS_DATA_GRAPH_INFO ("clsdatagraph", "print_class_data_graph", 2);
    
    /**
     * The human readable form of the operation
     */
    private final String operationID;
    
    /**
     * The operation function for the server
     */
    private final String operationFunc;
    
    /**
     * The number of arguments
     */
    private final int numArguments;
    
    /**
     * Constructor of an operation
     * 
     * @param ID
     * 		The {@link String} identifier of the operation
     * @param func
     * 		The {@link String} function that is performed on the server
     * 		for this operation.
     * @param numArgs
     * 		The number of arguments for this {@link MonitorOperation}
     */
    private MonitorOperation(final String ID, final String func,
    		final int numArgs) {
    	// All three values are fixed per constant. The ID is what getByOperationID matches
    	// against; the function name is never used for lookup.
    	this.operationID = ID;
    	this.operationFunc = func;
    	this.numArguments = numArgs;
    }

    /**
     * Gets the human readable form of the operation
     * 
     * @return operationString
     * @deprecated
     */
    public final String getOperationID() {
        return operationID;
    }
    
    /**
     * Gets the operation function that is executed on the server
     * for this {@link MonitorOperation}.
     * 
     * @return operationFunction
     * @deprecated
     */
    public final String getOperationFunction() {
    	// This may differ from the ID, for example "dumpheap" versus "dump_heap", so the two are
    	// not interchangeable.
    	return operationFunc;
    }
    
    /**
     * Gets the number of arguments that are required
     * for this operation.
     * 
     * @return The number of arguments
     * @deprecated
     */
    public int getNumArguments() {
    	// Ranges from 0 for switch-like operations such as DEOPTIMIZE_ALL up to 3 for DUMP_HEAP.
    	// The count is only stored here and is not enforced by this enum.
    	return numArguments;
    }

    /**
     * Gets the operation by its String representation
     * 
     * @param operationID
     *            The String representation of the operation as returned by getOperationID
     * @return The corresponding Operation or null if the string is unknown
     * @deprecated
     */
    public static MonitorOperation getByOperationID(String operationID){
        // A linear scan in declaration order, so if two constants ever shared an ID, the first one
        // declared would win.
        for(MonitorOperation op: values()){
            // The match is exact and case-sensitive. A null argument never matches, because
            // String.equals(null) is false.
            if(op.getOperationID().equals(operationID)){
                return op;
            }
        }
        // Unknown IDs, including null, yield null rather than an exception, so callers must check
        // the result.
        return null;
    }
}
