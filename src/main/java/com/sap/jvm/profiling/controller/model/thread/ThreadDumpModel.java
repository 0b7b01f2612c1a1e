/*
 * Binds the generic snapshot model to thread dump snapshots so callers receive the thread dump
 * controller.
 */
package com.sap.jvm.profiling.controller.model.thread;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;

/**
 * Core interface for all thread dump controllers.
 * 
 */
public interface ThreadDumpModel extends Model<ThreadDumpSnapshot> {

	/**
	 * Narrows the inherited return type, exposing dump tree and report accessors without a cast.
	 */
	@Override
	public ThreadDumpSnapshotController getSnapshotController(ThreadDumpSnapshot snapshot);
}
