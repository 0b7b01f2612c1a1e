/*
 * Base of both performance contracts; it reports whether anything is selected and whether a
 * heartbeat exists.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;

public interface PerformanceController<T extends ResourceController> {
	
	public boolean isAnySelected();

	public boolean hasHeartBeat();
	
}
