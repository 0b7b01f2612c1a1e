package com.sap.jvm.monitor.vm;

/**
 * Possible monitor operations. 
 */
public enum MonitorOperation {
    /**
     * Retrieves whether a given operation is supported by the monitor or not.
     */
    HAS_OPERATION ( "hasoperation", "has_operation", 1 ),
    
    /**
     * Retrieves the stack trace.
     */
    GET_STACK_TRACE ( "stacktrace", "thread_dump", 0 ),
    
    /**
     * Retrieves the class statistic.
     */
    GET_CLASS_STATISTIC ( "classstatistic", "dump_class_statistic", 1 ),
    
    /**
     * Retrieves the code blobs information.
     */
    GET_CODE_BLOBS ( "codeblobs", "dump_codeblobs", 2 ),
    
    /**
     * Retrieves the HS error information.
     */
    GET_HS_ERROR_INFO ( "errorinfo", "dump_hs_error_info", 0 ),
    
    /**
     * Get dll information.
     */
    GET_DLL_INFO ( "dllinfo", "dump_dll_info", 0 ),
    
    /**
     * Retrieves the symbol information.
     */
    GET_SYMBOL_INFO ( "symbolinfo", "dump_symbol_info", 1 ),
    
    /**
     * Retrieves the GC History.
     */
    GET_GC_HISTORY ( "gchistory", "dump_gc_history", 0 ),
    
    /**
     * Retrieves the flightrecorder information.
     */
    GET_FLIGHT_RECORDER ( "flightrecorder", "dump_flight_recorder", 1 ),

    /**
     * Retrieves the complete GC History File.
     */
    RETRIEVE_COMPLETE_GC_HISTORY ( "gchistoryfile", "retrieve_gc_history", 0 );
    
    
    /**
     * These are fixed per constant. For example, GET_CODE_BLOBS carries the ID "codeblobs", the
     * function "dump_codeblobs" and 2 arguments, while GET_STACK_TRACE takes 0. Nothing in this
     * enum checks that a caller passes that many arguments.
     */
    private final String operationID;
    private final String operationFunc;
    private final int numArguments;
    
    /**
     * Enum constructors run once per constant during class initialization, so the three values
     * never change afterwards.
     */
    MonitorOperation( String operationID, String operationFunc, int numArguments ) {
        this.operationID = operationID;
        this.operationFunc = operationFunc;
        this.numArguments = numArguments;
    }
    
    /**
     * Gets the operation's ID.
     * @return ID of the operation
     */
    public final String getOperationID() {
        return operationID;
    }

    /**
     * Gets the operation's tool name.
     * @return name of the operation that can be passed to various monitoring tools
     */    
    public final String getOperationFunction() {
        return operationFunc;
    }

    /**
     * Gets the number of arguments needed for this operation.
     * @return number of arguments
     */
    public int getNumArguments() {
        return numArguments;
    }
}
