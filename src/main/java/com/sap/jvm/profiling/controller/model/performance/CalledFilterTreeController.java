package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for a filtered snapshot tree, see {@link CalledFilterTreeResource}.
 * 
 *
 */
public interface CalledFilterTreeController extends TreeResourceController, RootSensitiveController,
        CalledPerformanceController<CalledFilterTreeController> {
    // can be overriden to specialize return type
}
