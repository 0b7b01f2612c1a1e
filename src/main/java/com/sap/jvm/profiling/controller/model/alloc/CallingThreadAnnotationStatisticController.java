/*
 * Calling-side table for one thread annotation, described by a slot, key and description.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Filters return this same type, so the annotation getters stay reachable after filtering.
 */
public interface CallingThreadAnnotationStatisticController extends
		TableResourceController, CallingAllocationController<TypedTableModel, CallingThreadAnnotationStatisticController> {
	
	// get annotation information
	int getSlot();
	String getKey();
	String getDescription();
}
