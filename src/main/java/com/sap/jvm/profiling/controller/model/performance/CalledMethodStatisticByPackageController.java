package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a called method statistic by package resource.
 * <p>
 * See {@link CalledMethodStatisticByPackageResource} for details.
 * 
 *
 */
public interface CalledMethodStatisticByPackageController extends TableResourceController, RootSensitiveController,
        CalledPerformanceController<CalledMethodStatisticByPackageController> {
    // can be overriden to specialize return type

}
