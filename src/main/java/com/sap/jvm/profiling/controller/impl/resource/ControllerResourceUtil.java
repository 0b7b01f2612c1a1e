package com.sap.jvm.profiling.controller.impl.resource;

import com.sap.jvm.profiling.controller.impl.model.ControllerResourceHandlerFactory;
import com.sap.jvm.profiling.resource.AbstractResourceHandlerFactory;

public final class ControllerResourceUtil {

    /**
     * Created once at class initialization; every getFactory call returns this same instance.
     */
    private static final ControllerResourceHandlerFactory impl = new ControllerResourceHandlerFactory();

    /**
     * Get a factory for this resource module.
     * @return the shared factory instance
     */
    public static AbstractResourceHandlerFactory getFactory()  {
        return impl;
    }
}
