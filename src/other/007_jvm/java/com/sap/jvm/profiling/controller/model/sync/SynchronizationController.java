package com.sap.jvm.profiling.controller.model.sync;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Base for synchronization controllers. A selection check is all it requires.
 */
public interface SynchronizationController<T extends ResourceController> {

    /**
     * Tells if anything is currently selected.
     * 
     * @return true if any selection has been made
     */
    boolean isAnySelected();
}
