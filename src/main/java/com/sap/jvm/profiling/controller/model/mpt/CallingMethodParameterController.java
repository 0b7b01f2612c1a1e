package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;

public interface CallingMethodParameterController<T extends TypedModel, R extends ResourceController<T>>
	extends
		MethodParameterController<T, R> {

	/**
	 * Describes if a row is selected.
	 * 
	 * Example: in CalledMethodStatisticController a method is
	 * selected.
	 */
	boolean isAnySelected();

	/**
	 * Takes only a ProgressReporter. The called-side variant also takes an IncludeType.
	 */
	void createSnapshot(ProgressReporter progressReporter)
			throws IOException;

}
