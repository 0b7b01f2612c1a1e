/*
 * Registers each controller element type with the controller class that implements it, so the base
 * factory can link a requested resource name to its implementation. All eight pairs are added in
 * the constructor, so the mapping is complete as soon as the factory exists.
 */
package com.sap.jvm.profiling.controller.impl.model.mpt;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

/**
 * Factory for the resource handlers of method parameter controllers.
 */
public final class MethodParameterControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

    public MethodParameterControllerResourceHandlerFactory() {
        super();
        
        add(new Elements.CreateMethodParameterStatisticController(), MethodParameterStatisticControllerImpl.class);
        add(new Elements.CreateParameterValuesStatisticController(), ParameterValuesStatisticControllerImpl.class);
        add(new Elements.CreateMethodInvocationStatisticController(), MethodInvocationStatisticControllerImpl.class);
        // Thread annotation controllers are also requested with a caller-chosen slot; a slot of 0
        // is used for this registration.
        add(new Elements.CreateThreadAnnotationStatisticController(0), ThreadAnnotationStatisticControllerImpl.class);
        add(new Elements.CreateThreadIdStatisticController(), ThreadIdStatisticControllerImpl.class);
        add(new Elements.CreateThreadNameStatisticController(), ThreadNameStatisticControllerImpl.class);
        add(new Elements.CreateTimeSeriesController(), TimeSeriesControllerImpl.class);
        add(new Elements.CreateCallingMethodTreeController(), CallingMethodTreeControllerImpl.class);
    }

}
