package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.tbs.PerformanceHotspotSnapshot;

/**
 * Model over performance hot spot snapshots; views into a single snapshot come from
 * getSnapshotController.
 */
public interface PerformanceHotspotModel extends Model<PerformanceHotspotSnapshot>{
	
	/**
	 * Provides a targeted controller for selected performance hot spot categories
	 * 
	 * @param snapshot the performance hot spot snapshot
	 * @return the snapshot controller for performance hot spot snapshots.
	 */
	
	PerformanceHotspotSnapshotController getSnapshotController(PerformanceHotspotSnapshot snapshot);
	
}
