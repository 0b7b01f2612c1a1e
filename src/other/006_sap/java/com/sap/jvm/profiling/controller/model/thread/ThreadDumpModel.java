/*
 * Extends the generic model over thread dump snapshots with a lookup that returns a controller for
 * a given snapshot.
 */
package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

public interface ThreadDumpModel extends Model<ThreadDumpSnapshot> {
	ThreadDumpSnapshotController getSnapshotController(ThreadDumpSnapshot snapshot);
}
