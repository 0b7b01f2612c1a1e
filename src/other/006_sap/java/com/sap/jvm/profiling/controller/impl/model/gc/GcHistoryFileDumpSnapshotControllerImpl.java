/*
 * Controller bound to one GC history file dump snapshot. It is registered under the snapshot's
 * resource name plus the CreateGcHistoryFileDumpSnapshotController element, the same name the
 * resource handler matches, and getSnapshot returns the snapshot given at construction.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.model.gc.GcHistoryFileDumpSnapshotController;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;

public class GcHistoryFileDumpSnapshotControllerImpl extends AbstractSnapshotController<GcHistoryFileDumpSnapshot> implements
    GcHistoryFileDumpSnapshotController {

  private final GcHistoryFileDumpSnapshot snapshot;

  GcHistoryFileDumpSnapshotControllerImpl(final GcHistoryFileDumpSnapshot snapshot) {
    super(snapshot.asResourceName().addElement(new Elements.CreateGcHistoryFileDumpSnapshotController()));
    this.snapshot = snapshot;
  }


  @Override
  public GcHistoryFileDumpSnapshot getSnapshot() {
    return this.snapshot;
  }
}
