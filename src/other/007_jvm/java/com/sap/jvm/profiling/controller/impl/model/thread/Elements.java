/*
 * Marker element types that get appended to a ResourceName to address thread dump controllers.
 * Each class has no body, and each carries its own tag text. The snapshot element names a
 * snapshot's controller. The statistic and tree elements are mapped to controller classes by
 * ThreadDumpControllerResourceHandlerFactory.
 */
package com.sap.jvm.profiling.controller.impl.model.thread;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

/**
 * Collection of resource name element tag implementations which belong to the elements holding the controller information. 
 */
public final class Elements {
	
	/**
	 * Appended to a snapshot's resource name by ThreadDumpModelImpl and
	 * ThreadDumpSnapshotControllerImpl.
	 */
	@ResourceNameElementTag("create thread dump snapshot controller")
	public static final class CreateThreadDumpSnapshotController extends GenericResourceNameElement {
	}
	
	/**
	 * Resolved to ThreadDumpStatisticControllerImpl through the handler factory.
	 */
	@ResourceNameElementTag("create thread dump statistic controller for the thread dumps")
	public static final class CreateThreadDumpStatisticController extends GenericResourceNameElement {
	}
	
	/**
	 * Resolved to ThreadDumpTreeControllerImpl, even though the tag text speaks of a stack
	 * statistic.
	 */
	@ResourceNameElementTag("create thread dump stack statistic controller for the thread dumps")
	public static final class CreateThreadDumpTreeController extends GenericResourceNameElement {
	}

}
