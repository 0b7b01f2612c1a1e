package com.sap.jvm.profiling.snapshot.gc;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

/**
 * A collection of GC reports for a GC trace.
 * 
 *
 */
public interface GcReportCollection extends SnapshotResource {
  
  /**
   * Returns the root node of the report tree.
   * @return The root node
   */
  GcReportNode getReportRoot();

}
