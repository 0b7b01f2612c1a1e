/*
 * Resource controller that exposes its class-data snapshot controller.
 */
package com.sap.jvm.profiling.controller.model.cls;

import com.sap.jvm.profiling.controller.ResourceController;

public interface ClsController extends ResourceController {
	
	ClsSnapshotController getSnapshotController();

}
