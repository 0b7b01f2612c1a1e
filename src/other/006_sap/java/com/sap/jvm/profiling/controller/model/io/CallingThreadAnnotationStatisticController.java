/*
 * Declares a calling-side I/O table controller that also exposes an int slot, plus a key string
 * and a description string.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.TableResourceController;

public interface CallingThreadAnnotationStatisticController extends TableResourceController, CallingIOController<CallingThreadAnnotationStatisticController> {
	public int getSlot();
	
	public String getKey();
	
	public String getDescription();
}
