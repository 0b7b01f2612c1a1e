/*
 * Empty generic base whose bound ties R to a ResourceController of the same TypedModel T.
 */
package com.sap.jvm.profiling.controller.model.mpt;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedModel;

public interface MethodParameterController<T extends TypedModel, R extends ResourceController<T>> {

}
