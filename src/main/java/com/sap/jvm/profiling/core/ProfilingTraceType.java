package com.sap.jvm.profiling.core;

import com.sap.jvm.profiling.i18n.I18n;

/**
 * Different types of Traces
 */
public enum ProfilingTraceType
{
  /**
   * Default: All available Trace Data Will Be Calculated
   */
  ALL_TRACES(0, I18n._s("All Analyses")),

  /**
   * The trace for allocating objects
   */
  ALLOCATION_TRACE(1, I18n._s("Allocation Analysis")),

  /**
   * The trace to find hot spots
   */
  PERFORMANCE_HOTSPOT_TRACE(2, I18n._s("Performance Hotspot Analysis")),

  /**
   * The trace for all method parameters
   */
  METHOD_PARAMETER_TRACE(3, I18n._s("Method Parameter Analysis")),

  /**
   * The trace to find thread hot spots
   */
  THREAD_HOTSPOT_TRACE(4, I18n._s("Thread Hotspot Analysis")),

  /**
   * The trace for GC statstics
   */
  GC_TRACE(5, I18n._s("GC Analysis")),

  /**
   * The trace for file io
   */
  IO_TRACE(6, I18n._s("File I/O Analysis")),

  /**
   * The trace for method calls
   */
  METHOD_TRACE(7, I18n._s("Method Analysis")),

  /**
   * The trace for synchronization & locks
   */
  SYNCHRONIZATION_TRACE(8, I18n._s("Synchronization Analysis")),

  /**
   * The trace for network communication
   */
  NETWORK_TRACE(9, I18n._s("Network I/O Analysis")),

  /**
   * Trace for hprof dumps
   */
  HPROF_DUMP(10, I18n._s("Heap Dump Analysis")),

  /**
   * The trace for class statisticss
   */
  CLASS_STATISTIC_TRACE(11, I18n._s("Class Statistic Analysis")),

  /**
   * The thread dump trace
   */
  THREAD_DUMP_TRACE(12, I18n._s("Thread Dump Analysis")),
  
  /**
   * GC history file dump is not really an analysis but a kind of file dump.
   */
  GC_HISTORY_FILE_DUMP(13, I18n._s("Request GC History File"));
  

  /**
   * Set explicitly rather than taken from ordinal(); get(int) and toString switch on this value.
   */
  private final int index;
  private final String description;

  ProfilingTraceType(int newIndex, String newDescription)
  {
    this.index = newIndex;
    this.description = newDescription;
  }

  /**
   * Maps a stored index back to its constant; any value outside 0 to 13 yields null. The cases are
   * written by hand, so a new constant needs a case here, one in toString and an unused index.
   */
  public static ProfilingTraceType get(int newIndex)
  {
    switch(newIndex)
    {
      case 0: return ALL_TRACES;
      case 1: return ALLOCATION_TRACE;
      case 2: return PERFORMANCE_HOTSPOT_TRACE;
      case 3: return METHOD_PARAMETER_TRACE;
      case 4: return THREAD_HOTSPOT_TRACE;
      case 5: return GC_TRACE;
      case 6: return IO_TRACE;
      case 7: return METHOD_TRACE;
      case 8: return SYNCHRONIZATION_TRACE;
      case 9: return NETWORK_TRACE;
      case 10: return HPROF_DUMP;
      case 11: return CLASS_STATISTIC_TRACE;
      case 12: return THREAD_DUMP_TRACE;
      case 13: return GC_HISTORY_FILE_DUMP;
      default: return null;
    }
  }

  public int getIndex()
  {
    return this.index;
  }

  /**
   * Built from name(), so renaming a constant changes its key.
   */
  public String asKey()
  {
    return "profilingTraceType-" + this.name();
  }
  
  public String getDescription()
  {
    return this.description;
  }

  /**
   * Returns fixed English labels, unlike getDescription, which returns the text passed through
   * I18n._s.
   */
  @Override
  public String toString()
  {
    switch(index)
    {
      case 0: return "all traces";
      case 1: return "allocation trace";
      case 2: return "performance trace";
      case 3: return "method parameter trace";
      case 4: return "thread hotspot trace";
      case 5: return "gc statistic trace";
      case 6: return "io trace";
      case 7: return "method trace";
      case 8: return "synchronization trace";
      case 9: return "network trace";
      case 10: return "hprof dump";
      case 11: return "class statistic trace";
      case 12: return "thread dump trace";
      case 13: return "gc history file dump";
      default: return null;
    }
  }
}
