package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

/**
 * Implementors pass their model type as T and their own interface as R.
 */
public interface IOController<T extends TypedModel, R extends ResourceController<T>> {

	/**
	 * Describes if a row is selected.
	 * 
	 * Example: in CalledMethodStatisticController a method is
	 * selected.
	 */
	boolean isAnySelected();

	boolean hasHeartBeat();
}
