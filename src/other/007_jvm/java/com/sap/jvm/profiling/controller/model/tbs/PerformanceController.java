package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Base for the performance controllers. A selection check is all it requires.
 */
public interface PerformanceController<T extends ResourceController> {

    /**
     * Tells if anything is currently selected.
     * 
     * @return true if any selection has been made
     */
    boolean isAnySelected();
}
