/*
 * Model of allocation snapshots that also reports the number of allocations, allocated bytes and
 * trace configuration. It narrows getSnapshotController to return AllocationSnapshotController.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.memory.command.AllocationTraceConfiguration;
import com.sap.jvm.profiling.snapshot.alloc.AllocationSnapshot;

public interface AllocationModel extends Model<AllocationSnapshot> {
	long getNrOfAllocations();
	long getNrOfAllocatedBytes();
	AllocationTraceConfiguration getConfig();

	AllocationSnapshotController getSnapshotController(AllocationSnapshot snapshot);
}
