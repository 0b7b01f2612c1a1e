/*
 * Class-data model over ClsSnapshot.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.cls.ClsSnapshot;

public interface ClsModel extends Model<ClsSnapshot> {
	
	/**
	 * The covariant return gives callers a ClsSnapshotController without casting.
	 */
	@Override
	ClsSnapshotController getSnapshotController(ClsSnapshot snapshot);
	
}
