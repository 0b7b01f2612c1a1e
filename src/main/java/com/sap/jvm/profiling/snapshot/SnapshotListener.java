/*
 * Callbacks on snapshot creation (with start and end times), removal and renaming.
 */
package com.sap.jvm.profiling.snapshot;

public interface SnapshotListener {

	public void snapshotCreated(Snapshot source, long startTime, long endTime);

	public void snapshotRemoved(Snapshot source);

	public void snapshotRenamed(Snapshot source, String oldName, String newName);

}
