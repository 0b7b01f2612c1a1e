package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a called method tree snapshot resource.
 * <p>
 * See {@link CalledMethodTreeResource} for details.
 * 
 *
 */
public interface CalledMethodTreeController extends TreeResourceController, RootSensitiveController,
        CalledPerformanceController<CalledMethodTreeController> {

    // can be overriden to specialize return type

}
