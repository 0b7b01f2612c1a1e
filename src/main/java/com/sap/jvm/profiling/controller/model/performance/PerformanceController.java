package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Top-level interface for performance-based controllers.
 * 
 *
 */
public interface PerformanceController<T extends ResourceController> {

    /**
     * Returns whether anything is selected in this controller.
     * 
     * @return true iff there is a selection
     */
    public boolean isAnySelected();

}
