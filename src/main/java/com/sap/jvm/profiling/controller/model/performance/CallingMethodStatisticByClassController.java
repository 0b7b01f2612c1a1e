package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a calling method statistic by class resource.
 * <p>
 * See {@link CallingMethodStatisticByClassResource} for details.
 *
 */
public interface CallingMethodStatisticByClassController extends TableResourceController, RootSensitiveController,
        CallingPerformanceController<CallingMethodStatisticByClassController> {
    // can be overriden to specialize the return types

}
