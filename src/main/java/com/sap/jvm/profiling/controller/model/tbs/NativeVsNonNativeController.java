/*
 * Value-set view in the Called family, returned by getNativeVsNonNativeController; filter and
 * inlining calls return this type.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ValueSetResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;

public interface NativeVsNonNativeController extends ValueSetResourceController, CalledPerformanceController<TypedValueSetModel, NativeVsNonNativeController> {

}
