/*
 * Defines an abstract table provider for statistics keyed by GC event ids. It resolves its GC
 * snapshot once, at construction, and returns that same snapshot from getSnapshot.
 */
package com.sap.jvm.profiling.presentation.impl.typed.gc;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcEventId;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

/**
 * Provides a table for GC Events.
 * 
 */
public abstract class GcEventTableProvider<T extends Statistic<GcEventId>> extends StatisticBasedTableProvider<T> {
  private final GcSnapshot snapshot;

  protected GcEventTableProvider(ResourceName resourceName, String menuText, String iconKey, TypedColumnSpec spec) {
    super(resourceName, menuText, iconKey, spec);
    // The explicit snapshot registered for this resource name in its session is cast to
    // GcSnapshot, so construction throws ClassCastException if that snapshot is of another type.
    this.snapshot = (GcSnapshot) SnapshotResourceManagerFactory.get(resourceName.getSession()).getExplicitSnapshot(resourceName);
  }

  @Override
  public Snapshot getSnapshot() {
    return snapshot;
  }
}
