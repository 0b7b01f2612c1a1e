/*
 * Contract for GC report builders. They take GcStatistic objects through handle and expose a
 * title, a GcReportNode tree and a Severity.
 */
package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.memory.event.GcStatistic;

/**
 * Report builder interface for GC reports.
 * 
 */
public interface GcReportBuilder {
  
  void handle(GcStatistic statistic);
  
  String getReportTitle();
  
  GcReportNode getReport();
  
  Severity getSeverity();
  
  enum Severity {
    NOTHING, GREEN, YELLOW, RED,
  }
}
