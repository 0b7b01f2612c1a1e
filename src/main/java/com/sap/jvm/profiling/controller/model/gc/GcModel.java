/*
 * A model over GC snapshots whose override narrows getSnapshotController to return
 * GcSnapshotController.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

public interface GcModel extends Model<GcSnapshot> {
	@Override
	public GcSnapshotController getSnapshotController(GcSnapshot snapshot);
}
