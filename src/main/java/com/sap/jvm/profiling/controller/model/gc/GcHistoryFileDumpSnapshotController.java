/*
 * A snapshot controller for GC history file dump snapshots, presented through TypedModel. It adds
 * no members to SnapshotController.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.SnapshotController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;

public interface GcHistoryFileDumpSnapshotController
    extends SnapshotController<GcHistoryFileDumpSnapshot, TypedModel>
{

}
