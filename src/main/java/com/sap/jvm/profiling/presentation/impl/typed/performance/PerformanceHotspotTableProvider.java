package com.sap.jvm.profiling.presentation.impl.typed.performance;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * A special type of {@link StatisticBasedTableProvider} for the performance
 * hotspot profiling model.
 * 
 * 
 * @param <T> The statistic type.
 */
public abstract class PerformanceHotspotTableProvider<T extends Statistic>
    extends StatisticBasedTableProvider<T> implements
    PerformanceHotspotProvider {

  private final long totalTime;
  private final PerformanceHotspotSnapshot snapshot;

  /**
   * Standard constructor.
   * 
   * @param resourceName The resource name which is represented by this
   *          provider.
   * @param name The name of the provider.
   * @param icon The icon key for this provider.
   * @param columnSpec The column specification proposal.
   */
  protected PerformanceHotspotTableProvider(ResourceName resourceName,
      String name, String icon, TypedColumnSpec columnSpec) {
    super(resourceName, name, icon, columnSpec);
    // The cast requires the explicit snapshot for this resource name to be a
    // PerformanceHotspotSnapshot. Any other snapshot type fails here with ClassCastException.
    snapshot = (PerformanceHotspotSnapshot) SnapshotResourceManagerFactory.get(
        resourceName.getSession()).getExplicitSnapshot(resourceName);
    // Computed once as sleeping plus the larger of running and cpu time. For example, sleeping
    // 100, running 300 and cpu 250 give 400. The getters below read the snapshot on every call.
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
