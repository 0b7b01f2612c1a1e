/*
 * Contract for a profiling model typed by its snapshot kind: it exposes the store holding
 * snapshots of type T, offers several ways to create them, and hands out a SnapshotController for
 * a given snapshot.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.io.IOException;

public interface Model<T extends Snapshot> {

	SnapshotStore<T> getSnapshotStore();
	
	void createSnapshot(boolean showDialog);
	
	/**
	 * Creates snapshots covering a timestamp range, reporting progress as it goes; I/O failures
	 * surface as IOException.
	 */
	void createSnapshots(long startTimestamp, long endTimestamp, ProgressReporter progressReporter) throws IOException;
	
	void createSnapshotWithParent(ResourceName parent, String name, long timestamp, boolean automaticName);
	
	void setSnapshotNameProvider(SnapshotNameProvider snapshotNameProvider);
	
	public SnapshotController<T> getSnapshotController(T snapshot);
}
