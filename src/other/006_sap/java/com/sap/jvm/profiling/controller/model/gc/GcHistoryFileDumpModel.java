/*
 * Model of GcHistoryFileDumpSnapshot objects that returns the GcHistoryFileDumpSnapshotController
 * for a passed snapshot, like the other models here.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.GcHistoryFile.GcHistoryFileDumpSnapshot;

public interface GcHistoryFileDumpModel extends Model<GcHistoryFileDumpSnapshot> {

    public GcHistoryFileDumpSnapshotController getSnapshotController(GcHistoryFileDumpSnapshot snapshot);

}
