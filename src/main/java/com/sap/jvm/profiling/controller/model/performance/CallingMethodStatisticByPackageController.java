package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a calling method statistic by package resource.
 * <p>
 * See {@link CallingMethodStatisticByPackageResource} for details.
 * 
 *
 */
public interface CallingMethodStatisticByPackageController extends TableResourceController, RootSensitiveController,
        CallingPerformanceController<CallingMethodStatisticByPackageController> {
    // can be overriden to specialize the return types

}
