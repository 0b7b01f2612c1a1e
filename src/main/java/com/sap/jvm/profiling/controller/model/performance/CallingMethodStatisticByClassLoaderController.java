package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a calling method statistic by class loader resource.
 * <p>
 * See {@link CallingMethodStatisticByClassLoaderResource} for details.
 * 
 *
 */
public interface CallingMethodStatisticByClassLoaderController extends TableResourceController, RootSensitiveController,
        CallingPerformanceController<CallingMethodStatisticByClassLoaderController> {
    // can be overriden to specialize the return types

}
