/*
 * Supplies a statistic-based table view over one thread dump snapshot: the constructor looks the
 * snapshot up once from the session's snapshot resource manager, and getSnapshot returns it to
 * subclasses and callers.
 */
package com.sap.jvm.profiling.presentation.impl.typed.thread;

import com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider;
import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.util.Statistic;

public abstract class ThreadDumpTableProvider<T extends Statistic> 
                          extends StatisticBasedTableProvider<T>
                          implements ThreadDumpProvider {
  
  private final ThreadDumpSnapshot snapshot;
  
  protected ThreadDumpTableProvider(ResourceName name, String title,
                                    String iconKey, TypedColumnSpec columnSpec) {
    super(name, title, iconKey, columnSpec);
    
    // The explicit snapshot for this resource name must be a ThreadDumpSnapshot, or this cast
    // throws ClassCastException.
    snapshot = (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(name.getSession()).
        getExplicitSnapshot(name);
  }
  
  public Snapshot getSnapshot() {
    return snapshot;
  }

}
