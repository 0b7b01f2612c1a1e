/*
 * Calling-side table for one thread-annotation slot; getSlot, getKey and getDescription describe
 * the slot it covers.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadAnnotationStatisticController extends
	TableResourceController,
		CallingPerformanceController<CallingThreadAnnotationStatisticController> {

	public int getSlot();
	
	public String getKey();
	
	public String getDescription();
}
