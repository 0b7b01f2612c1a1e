/*
 * Value-set view in the Called family, returned by both families'
 * getDetailedCompiledVsInterpretedController; filter calls return this type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;

public interface DetailedCompiledVsInterpretedController extends ValueSetResourceController, CalledPerformanceController<TypedValueSetModel, DetailedCompiledVsInterpretedController> {

}
