package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a called method statistic by class resource.
 * <p>
 * See {@link CalledMethodStatisticByClassResource} for details.
 * 
 *
 */
public interface CalledMethodStatisticByClassController extends TableResourceController, RootSensitiveController,
        CalledPerformanceController<CalledMethodStatisticByClassController> {
    // can be overriden to specialize return type

}
