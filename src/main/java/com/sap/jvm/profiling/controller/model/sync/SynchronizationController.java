/*
 * Declares the base of both synchronization controller families: two boolean queries, and type
 * parameters that the subinterfaces bind to a model type and their own type.
 */
package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

public interface SynchronizationController<T extends TypedModel, R extends ResourceController<T>> {

    public boolean isAnySelected();

    public boolean hasHeartBeat();
}
