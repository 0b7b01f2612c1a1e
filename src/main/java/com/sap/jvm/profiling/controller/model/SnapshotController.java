/*
 * Controller tied to one snapshot S that shows its data as a resource of model type T. It can also
 * give an alerts controller for that model; getting one may throw IOException.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.controller.AlertsController;
import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;

public interface SnapshotController<S extends Snapshot, T extends TypedModel> extends ResourceController<T>{
	S getSnapshot();
	AlertsController<T> getAlertsController() throws IOException;
}
