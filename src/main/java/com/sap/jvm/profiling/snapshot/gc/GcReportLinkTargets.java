package com.sap.jvm.profiling.snapshot.gc;

/**
 * All constants for the link targets of GC reports are stored in this interface. <br>
 * 
 * 
 */
public interface GcReportLinkTargets {
  
  /**
   * Used link target name for click events on a GC report data node.
   * <br>
   * Links with this target will lead to a system statistic time series resource.
   */
  String SYSTEM_LOAD_TIMESERIES = "gc_report_system_load_timeseries";

  /**
   * Used link target name for click events on a GC report data node.
   * <br>
   * Links with this target will lead to a concurrent gc statistic time series resource.
   */
  String CONC_GC_TIMESERIES = "gc_report_conc_gc_timeseries";

  /**
   * Used link target name for click events on a GC report data node.
   * <br>
   * Links with this target will lead to a gc statistic resource.
   */
  String GC_STATISTIC = "gc_report_gc_statistic";
  
  /**
   * Used link target name for click events on a GC report data node.
   * <br>
   * Links with this target will lead to a gc statistic resource which includes promotion failure events.
   */
  String GC_STATISTIC_PROMOTION_FAILURES = "gc_report_gc_statistic_promotion_failures";

}
