package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a called method statistic by class loader resource.
 * <p>
 * See {@link CalledMethodStatisticByClassLoaderResource} for details.
 * 
 *
 */
public interface CalledMethodStatisticByClassLoaderController extends TableResourceController, RootSensitiveController,
        CalledPerformanceController<CalledMethodStatisticByClassLoaderController> {
    // can be overriden to specialize return type

}
