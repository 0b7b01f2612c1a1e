/*
 * Model over MethodParameterSnapshot that reports an invocation count as a long and narrows
 * getSnapshotController to the method-parameter snapshot controller.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.model.Model;
import com.sap.jvm.profiling.snapshot.mpt.MethodParameterSnapshot;

public interface MethodParameterModel
	extends
		Model<MethodParameterSnapshot> {

	public long getNrOfInvocations();

	@Override
	public MethodParameterSnapshotController getSnapshotController(
			MethodParameterSnapshot snapshot);

}
