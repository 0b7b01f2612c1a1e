/*
 * Declares lookup of snapshots by ResourceName and creation of seven snapshot kinds. Each create
 * method takes a snapshot name, a resource name for the new snapshot and the resource name of an
 * existing one, reports progress, and declares IOException. getSnapshot and getExplicitSnapshot
 * both resolve a name to a snapshot.
 */
package com.sap.jvm.profiling.snapshot;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

import java.io.IOException;

public interface SnapshotResourceManager {

  Snapshot getSnapshot(ResourceName name);

  /**
   * Takes a bookmarked resource name and returns a name rather than a snapshot, so a second lookup
   * is needed to reach the snapshot itself.
   */
  ResourceName getBaseSnapshotName(ResourceName bookmarkedResourceName);

  Snapshot getExplicitSnapshot(ResourceName snapshotName);

  AllocationSnapshot createAllocationSnapshot(String snapshotName, ResourceName newResourceName,
      ResourceName resourceName, ProgressReporter reporter) throws IOException;

  PerformanceHotspotSnapshot createPerformanceHotspotSnapshot(String snapshotName,
      ResourceName newResourceName, ResourceName resourceName, ProgressReporter reporter)
      throws IOException;

  IOSnapshot createIOSnapshot(String snapshotName, ResourceName newResourceName,
      ResourceName resourceName, ProgressReporter reporter) throws IOException;

  SynchronizationSnapshot createSynchronizationSnapshot(String snapshotName,
      ResourceName newResourceName, ResourceName resourceName, ProgressReporter reporter)
      throws IOException;

  NetworkSnapshot createNetworkSnapshot(String snapshotName, ResourceName newResourceName,
      ResourceName resourceName, ProgressReporter reporter) throws IOException;

  MethodParameterSnapshot createMethodParameterSnapshot(String snapshotName,
      ResourceName newResourceName, ResourceName resourceName, ProgressReporter reporter)
      throws IOException;

  GcSnapshot createGcSnapshot(String snapshotName, ResourceName newResourceName,
      ResourceName resourceName, ProgressReporter reporter) throws IOException;

}
