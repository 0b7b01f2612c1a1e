/*
 * Defines a fixed set of monitor operations. Each constant carries an operation ID string, an
 * operation function string and the number of arguments the operation takes. The declaration list
 * gives the three values for each constant, and the constructor stores them in final fields. Three
 * getters return them unchanged, so a caller holding a constant can read both strings and the
 * expected argument count without any other table.
 */
package com.sap.jvm.monitor.vm;

public enum MonitorOperation {

  /**
   * Each constant lists, in order, the operation ID, the operation function name and the argument
   * count. For example, GET_JIT_INFO pairs "jitinfo" with "jitinfo" and expects 3 arguments, while
   * GET_STACK_TRACE expects none.
   */
  HAS_OPERATION             ("hasoperation",             "has_operation",             1),
  GET_STACK_TRACE           ("stacktrace",               "thread_dump",               0),
  GET_CLASS_STATISTIC       ("classstatistic",           "dump_class_statistic",      1),
  GET_CODE_BLOBS            ("codeblobs",                "dump_codeblobs",            2),
  GET_HS_ERROR_INFO         ("errorinfo",                "dump_hs_error_info",        0),
  GET_DLL_INFO              ("dllinfo",                  "dump_dll_info",             0),
  GET_SYMBOL_INFO           ("symbolinfo",               "dump_symbol_info",          1),
  GET_GC_HISTORY            ("gchistory",                "dump_gc_history",           0),
  GET_FLIGHT_RECORDER       ("flightrecorder",           "dump_flight_recorder",      1),
  RETRIEVE_COMPLETE_GC_HISTORY("gchistoryfile",          "retrieve_gc_history",       0),
  GET_METHOD_INFO           ("methodinfo",               "get_methodinfo",            2),
  DEOPTIMIZE_METHOD         ("deoptimize",               "deoptimize_method",         1),
  DEOPTIMIZE_ALL            ("deoptimizeall",            "deoptimize_all",            0),
  REREAD_COMMAND_FILE       ("rereadcmndfile",           "reread_cmd_file",           0),
  FORCE_OSR_COMPILE         ("forceosrcompile",          "force_osr_compile",         2),
  FORCE_COMPILE             ("forcecompile",             "force_compile",             2),
  GET_ARENASTAT             ("arenastat",                "arenastat",                 1),
  GET_MALLOCSTAT            ("mallocstat",               "print_malloc_statistics",   0),
  MALLOCSTAT_STARTCAP       ("mallocstatstart",          "mallocstat_startcap",       1),
  MALLOCSTAT_STOPCAP        ("mallocstatstop",           "mallocstat_stopcap",        0),
  MALLOCSTAT_RESET          ("mallocstatreset",          "mallocstat_reset",          0),
  GET_SIGNAL_HANDLERS       ("prtsighdl",                "print_signal_handlers",     0),
  GET_SYSTEM_PROPERTIES     ("getsysprops",              "get_system_properties",     0),
  GET_SYSTEM_INFORMATION    ("systeminfo",               "print_system_info",         1),
  GET_MEMHIST               ("memhist",                  "memhist",                   0),
  GET_JIT_INFO              ("jitinfo",                  "jitinfo",                   3);


  
  private final String operationID;
  private final String operationFunc; 
  /**
   * Across the declared constants this ranges from 0 to 3.
   */
  private final int numArguments;
  
  /**
   * Enum constructors are implicitly private, and this one only copies its three arguments into
   * the final fields.
   */
  private MonitorOperation(final String operationID, final String operationFunc, final int numArguments) {
    this.operationID = operationID;
    this.operationFunc = operationFunc; 
    this.numArguments = numArguments;
  }

  public final String getOperationID() {
    return operationID;
  }

  public final String getOperationFunction() {
    return operationFunc;
  }

  public int getNumArguments() {
    return numArguments;
  }

  
}
