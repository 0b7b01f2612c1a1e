/*
 * Declares an I/O model over IOSnapshot values that returns a snapshot controller for a given
 * snapshot.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.io.IOSnapshot;

public interface IOModel extends Model<IOSnapshot> {
	public IOSnapshotController getSnapshotController(IOSnapshot snapshot);
}
