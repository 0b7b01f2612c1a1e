/*
 * Model of GcSnapshot objects that returns the GcSnapshotController for a passed snapshot.
 */
package com.sap.jvm.profiling.controller.model.gc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;

public interface GcModel extends Model<GcSnapshot> {

    public GcSnapshotController getSnapshotController(GcSnapshot snapshot);

}
