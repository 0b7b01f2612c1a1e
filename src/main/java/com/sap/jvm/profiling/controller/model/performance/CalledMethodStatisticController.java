package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a called method snapshot resource.
 * 
 *
 */
public interface CalledMethodStatisticController extends TableResourceController, RootSensitiveController,
        CalledPerformanceController<CalledMethodStatisticController> {

    // can be overriden to specialize return type

}
