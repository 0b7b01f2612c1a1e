package com.sap.jvm.profiling.ui.workbench.widgets.typed;

import com.sap.jvm.profiling.controller.ResourceController;

/**
 * Listener passed to the models of function stacks and other type-specific models.
 *
 */
public interface ShowControllerListener {
    
    /**
     * This will be called when the user roams.
     * @param tobeShown the controller to be shown
     */
    void show(ResourceController<?> tobeShown);

}
