/*
 * Supplies resource handlers for ResourceController resources: the base factory passes a resource
 * name element and the controller class to getHandler, which wraps both in a
 * ResourceControllerHandler.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.controller.impl.resource.ResourceControllerHandler;
import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceNameElement;

/**
 * Resource handler factory for resource controller objects.
 */
public class ResourceControllerResourceHandlerFactory extends AbstractResourceHandlerFactory<ResourceController> {

    /*
     * (non-Javadoc)
     * @see com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory#getHandler(com.sap.jvm.profiling.resource.ResourceNameElement, java.lang.Class)
     */
    @Override
    protected ResourceHandler getHandler(ResourceNameElement element, Class<? extends ResourceController> resource) {
        // Each call builds a new handler; this factory caches nothing.
        return new ResourceControllerHandler(element, resource);
    }

}
