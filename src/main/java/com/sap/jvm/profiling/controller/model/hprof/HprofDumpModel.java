/*
 * A model over HPROF dump snapshots whose override narrows getSnapshotController to
 * HprofDumpSnapshotController.
 */
package com.sap.jvm.profiling.controller.model.hprof;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;

public interface HprofDumpModel extends Model<HprofDumpSnapshot> {
    @Override
    public HprofDumpSnapshotController getSnapshotController(HprofDumpSnapshot snapshot);
}
