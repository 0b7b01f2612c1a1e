/*
 * Called-side counterpart of the calling thread annotation table, built on
 * CalledAllocationController.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTableModel;

/**
 * Self-typed, so filter results keep the slot, key and description getters.
 */
public interface ThreadAnnotationStatisticController extends
		TableResourceController, CalledAllocationController<TypedTableModel, ThreadAnnotationStatisticController> {
	
	// get annotation information
	int getSlot();
	String getKey();
	String getDescription();
}
