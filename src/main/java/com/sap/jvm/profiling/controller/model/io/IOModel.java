/*
 * Narrows Model over IOSnapshot so that getSnapshotController returns the IO-specific
 * IOSnapshotController instead of the inherited return type.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

public interface IOModel
	extends
		Model<IOSnapshot> {

	@Override
	public IOSnapshotController getSnapshotController(IOSnapshot snapshot);

}
