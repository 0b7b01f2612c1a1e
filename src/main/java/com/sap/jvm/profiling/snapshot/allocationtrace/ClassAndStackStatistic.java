/*
 * Snapshot resource that exposes class-and-stack entries through an array of
 * ClassAndStackIterator, plus a size and object and byte totals.
 */
package com.sap.jvm.profiling.snapshot.allocationtrace;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

public interface ClassAndStackStatistic extends SnapshotResource {
	ClassAndStackIterator[] getIterators(int maxNrIterators);
	long getSize();
	long getObjects();
	long getBytes();
}
