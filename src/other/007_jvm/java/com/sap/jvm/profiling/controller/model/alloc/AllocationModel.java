package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;

/**
 * A {@link Model} which contains {@link AllocationSnapshot}s
 *
 */
public interface AllocationModel extends Model<AllocationSnapshot> {
	
	/**
	 * Returns the number of allocations in this {@link Model}
	 *
	 */
	long getNrOfAllocations();
	
	/**
	 * Returns the number of allocated bytes in this {@link Model}
	 *
	 */
	long getNrOfAllocatedBytes();
	
	/**
	 * Returns the {@link AllocationSnapshotController} for the given {@link AllocationSnapshot}
	 *
	 */
	AllocationSnapshotController getSnapshotController(AllocationSnapshot snapshot);

}
