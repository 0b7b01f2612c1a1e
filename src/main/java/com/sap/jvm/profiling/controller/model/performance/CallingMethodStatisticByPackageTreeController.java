package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a calling method tree by package resource.
 * <p>
 * See {@link CallingMethodStatisticByPackageResource} for details.
 * 
 *
 */
public interface CallingMethodStatisticByPackageTreeController extends TreeResourceController, RootSensitiveController,
        CallingPerformanceController<CallingMethodStatisticByPackageTreeController> {
    // can be overriden to specialize the return types

}
