package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;

/**
 * A special type of {@link TypedValueSetProvider} for the performance hotspot
 * profiling model.
 * 
 * @param <T> The entry type.
 * @param <R> The row type
 */
public abstract class PerformanceHotspotValueSetProvider<T, R> extends
    TypedValueSetProvider<T, R> implements PerformanceHotspotProvider {

  private final long totalTime;
  private final PerformanceHotspotSnapshot snapshot;

  /**
   * Standard constructor.
   * 
   * @param spec The column specification proposal.
   * @param name The name of the provider.
   * @param icon The icon key for this provider.
   * @param resourceName The resource name which is represented by this
   *          provider.
   */
  protected PerformanceHotspotValueSetProvider(TypedColumnSpec spec,
      String name, String icon, ResourceName resourceName) {
    // Both fields are assigned after this call, so any call the superclass constructor makes back
    // into getSnapshot or getTotalTime sees null or 0.
    super(spec, name, icon, resourceName);
    // The cast requires a PerformanceHotspotSnapshot for this resource name; any other type throws
    // ClassCastException.
    snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(
        resourceName.getSession()).getExplicitSnapshot(resourceName);
    // Sleeping plus the larger of running and cpu time, fixed at construction. For example,
    // sleeping 50, running 200 and cpu 220 give 270.
    this.totalTime = snapshot.getSleepingTime()
        + Math.max(snapshot.getRunningTime(), snapshot.getCpuTime());
  }

  /**
   * Returns the underlying snapshot.
   * 
   * @return The snapshot.
   */
  @Override
  public PerformanceHotspotSnapshot getSnapshot() {
    return snapshot;
  }

  @Override
  public long getSnapshotCpuTime() {
    return snapshot.getCpuTime();
  }

  @Override
  public long getSnapshotRunningTime() {
    return snapshot.getRunningTime();
  }

  @Override
  public long getSnapshotSleepingTime() {
    return snapshot.getSleepingTime();
  }

  @Override
  public long getTotalTime() {
    return totalTime;
  }
}
