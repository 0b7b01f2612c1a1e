package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.ValueSetResourceController;

/**
 * Controller for a native vs non-native method statistic resource.
 * <p>
 * See {@link NativeVsNonNativeResource} for details.
 * 
 *
 * 
 */
public interface NativeVsNonNativeController extends ValueSetResourceController,
        CalledPerformanceController<NativeVsNonNativeController> {

}
