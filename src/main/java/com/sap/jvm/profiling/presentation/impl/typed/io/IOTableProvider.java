/*
 * Base for the file I/O table views. Subclasses pass a title, icon and column spec up to the
 * statistic-based table. This class fetches the I/O snapshot for the resource name once, at
 * construction, and getSnapshot returns that same instance.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

public abstract class IOTableProvider <T extends Statistic> 
  extends StatisticBasedTableProvider<T> 
  implements IOProvider {
  
  private final IOSnapshot snapshot;
  
  protected IOTableProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec) {
    super(name, title, iconKey, columnSpec);
    // The cast requires the session's explicit snapshot for this name to be an IOSnapshot; any
    // other type throws ClassCastException while the provider is being built.
    snapshot = (IOSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
  }
  
  @Override
  public Snapshot getSnapshot() {
    return snapshot;
  }
}
