/*
 * Value-set view on the called side, whose filtering methods return this interface again.
 */
package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ValueSetResourceController;

public interface NativeVsNonNativeController extends ValueSetResourceController,
		CalledPerformanceController<NativeVsNonNativeController> {

}
