package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotStore;

import java.io.IOException;

/**
 * A set of snapshots of type T kept in its SnapshotStore. Registered ChangeListeners receive
 * ChangeEvents from it.
 */
public interface Model<T extends Snapshot> {
    
	SnapshotStore<T> getSnapshotStore();
	
	void createSnapshot(boolean active);
	
	/**
	 *  creates multiple snapshots from the specified
   *  start to stop interval
	 * 
	 * @param start         |  the start time
	 * @param stop          |  the stop time
	 * @param progressMeter |  meter for progress display
	 * @throws IOException
	 */
	void createSnapshots(long start, long stop, ProgressReporter progressMeter) throws IOException;
	void addChangeListener(ChangeListener changeListener);
	void removeChangeListener(ChangeListener changeListener);
	
	void setSnapshotNameProvider(SnapshotNameProvider snapshotNamingService); 
}
