package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.performance.PerformanceHotspotSnapshot;

/**
 * The model for a performance (method) hotspot. Instances of this interface are
 * give out by the {@link Controller}.
 * <p>
 * Since a model has exactly one {@link PerformanceHotspotSnapshotController},
 * which is interpreted as top-level, it is not necessarry to create several
 * instances of this class.
 * 
 * 
 * 
 * 
 * 
 * 
 * 
 */
public interface PerformanceHotspotModel extends Model<PerformanceHotspotSnapshot> {

    /**
     * Returns a top-level controller for profiling hot-spots.
     * 
     * @return a properly inlined top-level controller for the passed snapshot.
     */
    public PerformanceHotspotSnapshotController getSnapshotController(PerformanceHotspotSnapshot snapshot);
}
