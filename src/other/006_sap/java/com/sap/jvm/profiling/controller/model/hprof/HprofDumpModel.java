/*
 * Model of HprofDumpSnapshot objects that returns the HprofDumpSnapshotController for a passed
 * snapshot.
 */
package com.sap.jvm.profiling.controller.model.hprof;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.hprof.HprofDumpSnapshot;

public interface HprofDumpModel extends Model<HprofDumpSnapshot> {

    public HprofDumpSnapshotController getSnapshotController(HprofDumpSnapshot object);

}
