package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Utilities that are common for all {@code ResourceController}s.
 *
 */
public final class ResourceControllerUtils {

    /**
     * This method returns a resource controller for a given resource name. In
     * addition, it sets its parent.
     *
     * @param parent
     *            The resource name of the parent.
     * @param name
     *            The resource name whose resource controller will be returned.
     * @return The resource controller for the given resource name.
     * @throws IOException if an i/o error occurred.
     */
    public static ResourceController getResourceController(final ResourceName parent, final ResourceName name)
        throws IOException {
        ResourceManager manager = name.getResourceManager();
        ProgressReporter reporter = new ProgressReporter();
        // A fresh reporter is used and finished at once, so no progress reaches the caller.
        ResourceController result =  (ResourceController) manager.get(name, reporter);
        reporter.finish();
        // The parent is set after loading and before getParent() below, so the controller sees it.
        manager.setParent(parent, name);

        // Only typed controllers are told of their parent; others are returned as loaded.
        if (result instanceof AbstractTypedController) {
            ResourceController parentController = result.getParent();
            AbstractTypedController controllerImpl = (AbstractTypedController)result;
            controllerImpl.notifyOfParent(parentController);
        }

        return result;
    }

}
