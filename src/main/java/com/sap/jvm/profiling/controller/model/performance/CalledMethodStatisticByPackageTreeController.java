package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a called method tree by package resource.
 * <p>
 * See {@link CalledMethodStatisticByPackageResource} for details.
 * 
 *
 */
public interface CalledMethodStatisticByPackageTreeController extends TreeResourceController, RootSensitiveController,
        CalledPerformanceController<CalledMethodStatisticByPackageTreeController> {
    // can be overriden to specialize return type

}
