/*
 * A SnapshotResource that returns an iterator array for a root stack index, along with a size and
 * a TimeAndDist.
 */
package com.sap.jvm.profiling.snapshot.tbs;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

public interface StackStatistic extends SnapshotResource {

	StackIterator[] getIterators(int rootStackIndex);
	
	long getSize();
		
	TimeAndDist getTimeAndDist();
	
}
