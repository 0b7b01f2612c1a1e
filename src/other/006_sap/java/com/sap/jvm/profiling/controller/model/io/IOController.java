/*
 * Declares a generic contract that reports whether anything is selected and whether a heartbeat is
 * present.
 */
package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.ResourceController;

public interface IOController<T extends ResourceController> {
	public boolean isAnySelected();

	public boolean hasHeartBeat();
}
