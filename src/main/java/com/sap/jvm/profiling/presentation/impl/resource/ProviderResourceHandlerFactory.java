/*
 * Supplies a ProviderResourceHandler for each element type and resource class the base factory
 * hands it, using the two-argument handler constructor, so the resources it creates must have a
 * constructor that takes only a ResourceName.
 */
package com.sap.jvm.profiling.presentation.impl.resource;

import com.sap.jvm.profiling.presentation.typed.ProviderResource;
import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;
import com.sap.jvm.profiling.resource.ResourceHandler;
import com.sap.jvm.profiling.resource.ResourceNameElement;

public class ProviderResourceHandlerFactory extends AbstractResourceHandlerFactory<ProviderResource>
{
    protected ResourceHandler getHandler(ResourceNameElement element, Class<? extends ProviderResource> resource)
    {
        return new ProviderResourceHandler(element, resource);
    }
}
