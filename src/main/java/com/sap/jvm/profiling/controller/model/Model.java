/*
 * Generic model that produces snapshots of type S and keeps them in a SnapshotStore. Snapshots can
 * be created singly, for a start and end window with progress reporting, or under a parent
 * resource name with a description. getSnapshotController wraps one snapshot in a controller with
 * TypedModel views, and a SnapshotNameProvider can be set on the model.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.io.IOException;

public interface Model<S extends Snapshot> {
	SnapshotStore<S> getSnapshotStore();
	
	void createSnapshot(boolean isRootName);
	
	void createSnapshots(long windowStart, long windowEnd, ProgressReporter progressReporter) throws IOException; 
	
	void createSnapshotWithParent(ResourceName parentRName, String description, long windowStart, boolean isRootName);
	
	void setSnapshotNameProvider(SnapshotNameProvider snapshotNameProvider);
	
	SnapshotController<S, TypedModel> getSnapshotController(S snapshot);
}
