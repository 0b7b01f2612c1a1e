package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a snapshot by method filter resource.
 * <p>
 * See {@link CalledFilterStatisticsResource} for details.
 * 
 *
 */
public interface CalledFilterStatisticController extends TableResourceController, RootSensitiveController,
        CalledPerformanceController<CalledFilterStatisticController> {

    // can be overriden to specialize return type

}
