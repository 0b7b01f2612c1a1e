/*
 * Binds the generic snapshot model to performance hotspot snapshots so callers receive the
 * hotspot-specific controller.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

/**
 * Core interface for all performance hotspot controllers.
 * 
 */
public interface PerformanceHotspotModel extends Model<PerformanceHotspotSnapshot> {

	/**
	 * Narrows the inherited return type, so callers reach hotspot statistic and tree accessors
	 * without casting.
	 */
	@Override
	public PerformanceHotspotSnapshotController getSnapshotController(PerformanceHotspotSnapshot snapshot);
}
