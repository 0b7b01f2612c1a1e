package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a calling method statistic.
 * <p>
 * See {@link CallingMethodStatisticResource} for details.
 * 
 *
 */
public interface CallingMethodStatisticController extends TableResourceController, RootSensitiveController,
        CallingPerformanceController<CallingMethodStatisticController> {
    // can be overriden to specialize the return types

}
