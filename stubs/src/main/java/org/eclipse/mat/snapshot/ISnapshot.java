/*
 * Stand-in for the Eclipse Memory Analyzer (MAT) API, which no Maven registry serves.
 * Only the members that the profiler workbench calls are declared here.
 */
package org.eclipse.mat.snapshot;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.util.IProgressListener;

/** Stands in for MAT's org.eclipse.mat.snapshot.ISnapshot: an opened heap snapshot. */
public interface ISnapshot {

    SnapshotInfo getSnapshotInfo();

    /** @return the heap address of the object with the given snapshot id */
    long mapIdToAddress(int objectId) throws SnapshotException;

    Histogram getHistogram(int[] objectIds, IProgressListener listener) throws SnapshotException;
}
