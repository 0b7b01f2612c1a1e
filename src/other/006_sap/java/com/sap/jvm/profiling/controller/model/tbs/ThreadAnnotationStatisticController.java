/*
 * Called-side table for one thread-annotation slot; getSlot, getKey and getDescription describe
 * that slot.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface ThreadAnnotationStatisticController extends TableResourceController,
		CalledPerformanceController<ThreadAnnotationStatisticController> { 

	public int getSlot();
	
	public String getKey();
	
	public String getDescription();
}
