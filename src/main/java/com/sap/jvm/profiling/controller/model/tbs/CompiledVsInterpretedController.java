/*
 * Value-set view in the Called family, returned by both families'
 * getCompiledVsInterpretedController; filter calls return this type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;

public interface CompiledVsInterpretedController extends ValueSetResourceController, CalledPerformanceController<TypedValueSetModel, CompiledVsInterpretedController> {

}
