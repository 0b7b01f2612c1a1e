/*
 * Ties a ResourceController to the single snapshot of type T it serves, and gives access to an
 * alerts controller whose creation may fail with IOException.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;

public interface SnapshotController<T extends Snapshot> extends ResourceController {

	T getSnapshot();
	
	AlertsController getAlertsController() throws IOException;
}
