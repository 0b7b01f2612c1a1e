/*
 * Maps thread dump controller name elements to the controller classes that the resource handling
 * creates for them.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.controller.impl.model.ResourceControllerResourceHandlerFactory;

/**
 * resource handler factory for the thread dump controller model
 */
public final class ThreadDumpControllerResourceHandlerFactory extends ResourceControllerResourceHandlerFactory {

	public ThreadDumpControllerResourceHandlerFactory() {		
		// Only the statistic and tree elements are registered here. A name ending in either one is
		// then handled by the matching Impl class.
		add(new Elements.CreateThreadDumpStatisticController(), ThreadDumpStatisticControllerImpl.class);
		add(new Elements.CreateThreadDumpTreeController(), ThreadDumpTreeControllerImpl.class);
	}
	

}
