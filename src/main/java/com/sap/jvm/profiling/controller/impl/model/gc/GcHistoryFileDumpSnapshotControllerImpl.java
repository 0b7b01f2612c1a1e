/*
 * Wraps one GC history file dump snapshot as a snapshot controller whose resource name is the
 * snapshot's own name plus CreateGcHistoryFileDumpSnapshotController.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.AbstractSnapshotController;
import com.sap.jvm.profiling.controller.model.gc.GcHistoryFileDumpSnapshotController;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;

public class GcHistoryFileDumpSnapshotControllerImpl extends AbstractSnapshotController<GcHistoryFileDumpSnapshot> implements
    GcHistoryFileDumpSnapshotController {

  private final GcHistoryFileDumpSnapshot snapshot;

  /**
   * Package-private; in this package it is built by
   * GcHistoryFileDumpSnapshotControllerResourceHandler after the matching snapshot is found.
   */
  GcHistoryFileDumpSnapshotControllerImpl(GcHistoryFileDumpSnapshot snapshot) {
    super(snapshot.asResourceName().addElement(new Elements.CreateGcHistoryFileDumpSnapshotController()));
    this.snapshot = snapshot;
  }

  @Override
  public GcHistoryFileDumpSnapshot getSnapshot() {
    // Returns the same snapshot the controller was built with.
    return this.snapshot;
  }
}
