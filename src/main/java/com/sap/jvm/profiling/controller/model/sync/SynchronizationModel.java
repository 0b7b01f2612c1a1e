/*
 * Declares a Model over SynchronizationSnapshot whose getSnapshotController gives callers of this
 * interface a SynchronizationSnapshotController for a given snapshot.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.sync.SynchronizationSnapshot;

public interface SynchronizationModel extends Model<SynchronizationSnapshot> {

    @Override
    public SynchronizationSnapshotController getSnapshotController(SynchronizationSnapshot snapshot);
}
