/*
 * Enumerates the monitor operations, pairing each short ID string with the name of the VM monitor
 * function and the number of arguments it takes. All three values are set once by the constructor
 * and read through getters.
 */
package com.sap.jvm.monitor.vm;

/**
 * Enumeration with the monitoring operation identification strings.
 */
public enum MonitorOperation {
	/**
	 * Arguments are the ID, the function string and the argument count, in that order; only
	 * arenastat, memhist and jitinfo use the same string for both ID and function.
	 */
	HAS_OPERATION                (    "hasoperation" ,    "has_operation", 1),
	GET_STACK_TRACE              (      "stacktrace" ,    "thread_dump",  0),
	GET_CLASS_STATISTIC          (   "classstatistic" , "dump_class_statistic", 1),
	GET_CODE_BLOBS               (       "codeblobs" ,     "dump_codeblobs", 2),
	GET_HS_ERROR_INFO            (      "errorinfo" ,    "dump_hs_error_info", 0),
	GET_DLL_INFO                 (        "dllinfo" ,        "dump_dll_info", 0),
	GET_SYMBOL_INFO              (     "symbolinfo" ,     "dump_symbol_info", 1),
	GET_GC_HISTORY               (      "gchistory" ,      "dump_gc_history", 0),
	GET_FLIGHT_RECORDER          (  "flightrecorder" ,  "dump_flight_recorder", 1),
	RETRIEVE_COMPLETE_GC_HISTORY (    "gchistoryfile" ,    "retrieve_gc_history", 0),
	GET_METHOD_INFO              (      "methodinfo" ,      "get_methodinfo", 2),
	DEOPTIMIZE_METHOD            (     "deoptimize"  ,     "deoptimize_method", 1),
	DEOPTIMIZE_ALL               (     "deoptimizeall"  ,     "deoptimize_all", 0),
	REREAD_COMMAND_FILE          ( "rereadcmndfile"  , "reread_cmd_file", 0),
	FORCE_OSR_COMPILE            ( "forceosrcompile" , "force_osr_compile", 2),
	FORCE_COMPILE                ( "forcecompile" , "force_compile", 2),
	GET_ARENASTAT                ( "arenastat" ,       "arenastat", 1),
	GET_MALLOCSTAT               ("mallocstat" ,       "print_malloc_statistics", 0),
	GET_SIGNAL_HANDLERS          ( "prtsighdl" ,       "print_signal_handlers", 0),
	GET_SYSTEM_PROPERTIES        (  "getsysprops" ,    "get_system_properties", 0),
	GET_SYSTEM_INFORMATION       (  "systeminfo" ,     "print_system_info", 1),
	GET_MEMHIST                  (  "memhist" ,        "memhist", 0),
	GET_JIT_INFO                 (  "jitinfo" ,        "jitinfo", 3);
	 

	private final String operationID;
	private final String operationFunc;
	private final int numArguments;

	/**
	 * Enum constructors run once per constant when the class initialises, so these fields never
	 * change afterwards.
	 */
	MonitorOperation(String operationID, String operationFunc, int numArguments) {
		this.operationID = operationID;
		this.operationFunc = operationFunc;
		this.numArguments = numArguments;
	}

	/**
	 * Returns the short ID, not the function string: DEOPTIMIZE_ALL gives "deoptimizeall", whereas
	 * its function is "deoptimize_all".
	 */
	public final String getOperationID() {
		return this.operationID;
	}
	
	/**
	 * The operation string identifies the internal SAPJVM monitor operation.
	 * 
	 * @return operation string
	 */
	public final String getOperationFunction() {
		return this.operationFunc;
	}
	
	/**
	 * the number of arguments an operation has. 
	 * @return the number of arguments
	 */
	public int getNumArguments() {
		// Counts range from 0 to 3: only GET_JIT_INFO takes 3, and GET_CODE_BLOBS,
		// GET_METHOD_INFO, FORCE_OSR_COMPILE and FORCE_COMPILE take 2.
		return this.numArguments;
	}
}
