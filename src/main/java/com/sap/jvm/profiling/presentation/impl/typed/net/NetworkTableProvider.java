/*
 * Serves as the base for the network table providers. It resolves the network snapshot that the
 * provider's resource name points to once at construction and returns it from getSnapshot.
 * Subclasses only add column layout and statistic naming.
 */
package com.sap.jvm.profiling.presentation.impl.typed.net;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.net.NetworkSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

public abstract class NetworkTableProvider<T extends Statistic> extends StatisticBasedTableProvider<T> implements NetworkProvider {
  private final NetworkSnapshot snapshot;
  
  protected NetworkTableProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec) {
    super(name, title, iconKey, columnSpec);
    // The snapshot is looked up through the session's resource manager and cast to
    // NetworkSnapshot, which fails at construction if the name refers to another snapshot kind.
    this.snapshot = (NetworkSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
  }
  
  @Override
  public Snapshot getSnapshot() {
    return snapshot;
  }
}
