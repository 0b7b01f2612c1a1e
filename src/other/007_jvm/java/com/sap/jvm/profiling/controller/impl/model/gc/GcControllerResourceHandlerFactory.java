/*
 * Registers which controller class serves each GC create element, so that a create request
 * carrying one of these elements resolves to that implementation.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

/**
 * Resource Handler providing controllers for "create" controller request.
 */
public final class GcControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

    @SuppressWarnings("unchecked")
    public GcControllerResourceHandlerFactory() {
        add(new Elements.CreateGcValueStatisticController(), GcValueStatisticControllerImpl.class);
        add(new Elements.CreateTimeSeriesController(), GcTimeSeriesControllerImpl.class);
    }

}
