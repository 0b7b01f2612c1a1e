/*
 * Called-side table over one thread annotation, with its slot, key and description exposed
 * alongside the usual drill-downs.
 */
package com.sap.jvm.profiling.controller.model.alloc;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CalledThreadAnnotationStatisticController extends TableResourceController, CalledAllocationController<CalledThreadAnnotationStatisticController> {

	int getSlot();
	
	String getKey();
	
	String getDescription();
}
