package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a calling method tree.
 * <p>
 * See {@link CallingMethodTreeResource} for details.
 * 
 *
 */
public interface CallingMethodTreeController extends TreeResourceController, RootSensitiveController,
        CallingPerformanceController<CallingMethodTreeController> {
    // can be overriden to specialize the return types

}
