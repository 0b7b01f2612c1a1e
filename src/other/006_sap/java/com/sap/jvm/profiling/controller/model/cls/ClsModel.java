/*
 * Model of ClsSnapshot objects that returns the ClsSnapshotController for a passed ClsSnapshot.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

public interface ClsModel extends Model<ClsSnapshot>{
    public ClsSnapshotController getSnapshotController(ClsSnapshot clsSnapshot);
}
