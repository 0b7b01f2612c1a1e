package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Base for network controllers. A selection check is all it requires.
 */
public interface NetworkController<T extends ResourceController> {

    /**
     * Tells if anything is currently selected.
     * 
     * @return true if any selection has been made
     */
    boolean isAnySelected();
}
