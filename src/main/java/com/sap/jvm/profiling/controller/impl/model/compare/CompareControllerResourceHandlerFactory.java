package com.sap.jvm.profiling.controller.impl.model.compare;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

/**
 *  Extension of the standard table resource controller factory for the comparison controller inside the compare table controller.
 * 
 *
 */
public class CompareControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory{

    public CompareControllerResourceHandlerFactory() {
        // Maps CreateCompareTableController elements to CompareTableControllerImpl, so names
        // ending in such an element resolve to that controller.
        add(new CreateCompareTableController(), CompareTableControllerImpl.class);
    }
}
