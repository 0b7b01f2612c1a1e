/*
 * Base class for typed IO tree views. The constructor passes the display data to
 * TypedTreeProvider, then looks up the IO snapshot named by the resource, and getSnapshot returns
 * that snapshot unchanged.
 */
package com.sap.jvm.profiling.presentation.impl.typed.io;

import com.sap.jvm.profiling.presentation.typed.TypedColumnSpec;
import com.sap.jvm.profiling.presentation.typed.TypedTreeProvider;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

public abstract class IOTreeProvider<T> extends TypedTreeProvider<T> implements IOProvider {

  private final IOSnapshot snapshot;

  protected IOTreeProvider(ResourceName name, String title, String iconKey, TypedColumnSpec columnSpec) {
    super(name, title, iconKey, columnSpec);

    // name must be non-null, and a snapshot that is not an IOSnapshot fails here with
    // ClassCastException.
    this.snapshot = (IOSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getExplicitSnapshot(name);
  }

  @Override
  public Snapshot getSnapshot() {
    return snapshot;
  }
}
