package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

/**
 * Factory which is able to instantiate the following elements:
 * <ul>
 * <li> {@link Elements.CreateThreadDumpTreeController} -> {@link ThreadDumpTreeControllerImpl}</li>
 * <li> {@link Elements.CreateThreadDumpReportController} -> {@link ThreadDumpReportControllerImpl}</li>
 * <li> {@link Elements.CreateThreadRunTreeController} -> {@link ThreadRunTreeControllerImpl}</li>
 * </ul>
 */
public final class ThreadDumpControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

    public ThreadDumpControllerResourceHandlerFactory() {
        // The registered elements carry index 0. Each element type is mapped to the implementation
        // class instantiated for it.
        add(new Elements.CreateThreadDumpTreeController(0), ThreadDumpTreeControllerImpl.class);
        add(new Elements.CreateThreadDumpReportController(), ThreadDumpReportControllerImpl.class);
        add(new Elements.CreateThreadRunTreeController(0), ThreadRunTreeControllerImpl.class);
    }
}
