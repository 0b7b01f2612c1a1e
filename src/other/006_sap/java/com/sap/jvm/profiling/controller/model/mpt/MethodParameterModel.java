/*
 * Declares a model over method parameter snapshots that reports an invocation count as a long and
 * returns a controller for each snapshot.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

public interface MethodParameterModel extends Model<MethodParameterSnapshot> {

	public long getNrOfInvocations();

	public MethodParameterSnapshotController getSnapshotController(MethodParameterSnapshot snapshot);
}
