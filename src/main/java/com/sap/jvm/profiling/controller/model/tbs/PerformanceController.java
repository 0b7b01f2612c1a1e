/*
 * Base of both performance families; its two boolean queries, isAnySelected and hasHeartBeat,
 * declare no IOException.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

public interface PerformanceController<T extends TypedModel, R extends ResourceController<T>> {

	boolean isAnySelected();

	boolean hasHeartBeat();
}
