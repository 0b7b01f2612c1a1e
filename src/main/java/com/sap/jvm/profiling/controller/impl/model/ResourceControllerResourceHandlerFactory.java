/*
 * Supplies resource handlers for resource controller classes: for every name element and requested
 * controller class it creates a ResourceControllerHandler, which gets both values.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.resource.ResourceControllerHandler;
import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceNameElement;

/**
 * This is a {@code ResourceHandlerFactory} for {@code ResourceController}s.
 *
 */
public class ResourceControllerResourceHandlerFactory extends AbstractResourceHandlerFactory<ResourceController> {

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory#getHandler(com.sap.jvm.profiling.resource.ResourceNameElement,
     *  java.lang.Class)
     */
    protected ResourceHandler getHandler(final ResourceNameElement element,
            final Class<? extends ResourceController> resource) {
        // A new handler is built on each call; this factory does not cache or reuse handlers.
        return new ResourceControllerHandler(element, resource);
    }

}
