/*
 * Allocation-specific model that adds allocation and allocated-byte totals and the trace
 * configuration to the generic snapshot model.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;

public interface AllocationModel extends Model<AllocationSnapshot> {
	long getNrOfAllocations();
	
	long getNrOfAllocatedBytes();
	
	AllocationTraceConfiguration getConfig();
	
	/**
	 * Narrows the inherited return type so callers get allocation views without a cast.
	 */
	@Override
	AllocationSnapshotController getSnapshotController(AllocationSnapshot snapshot);
}
