/*
 * Snapshot resource of per-stack network data that exposes a size, network operations and
 * iterators built for a given stack frame count.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

public interface StackStatistic extends SnapshotResource {

	StackIterator[] getIterators(int stackFrameCount);
	long getSize();
	NetworkOperations getNetworkOperations();
	
}
