/*
 * A model over GC history file dump snapshots. Its override narrows the return type of
 * getSnapshotController to the matching dump snapshot controller.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;

public interface GcHistoryFileDumpModel extends Model<GcHistoryFileDumpSnapshot>
{
    @Override
    public GcHistoryFileDumpSnapshotController getSnapshotController(GcHistoryFileDumpSnapshot snapshot);
}
