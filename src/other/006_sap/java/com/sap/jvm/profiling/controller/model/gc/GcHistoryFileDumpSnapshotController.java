/*
 * Snapshot controller for a GcHistoryFileDumpSnapshot that adds no operations beyond the
 * SnapshotController ones.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;

public interface GcHistoryFileDumpSnapshotController extends SnapshotController<GcHistoryFileDumpSnapshot> {

}
