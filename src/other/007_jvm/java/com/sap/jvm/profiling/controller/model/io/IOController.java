package com.sap.jvm.profiling.controller.model.io;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Base for IO controllers. A selection check is all it requires.
 */
public interface IOController<T extends ResourceController> {

    /**
     * Tells if anything is currently selected.
     * 
     * @return true if any selection has been made
     */
    boolean isAnySelected();
}
