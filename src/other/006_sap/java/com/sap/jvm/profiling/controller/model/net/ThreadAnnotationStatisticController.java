package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link ThreadAnnotationStatisticController}s determine callees from a
 * thread annotation hotspot perspective.
 * 
 */
public interface ThreadAnnotationStatisticController extends
		TableResourceController, CalledNetworkController<ThreadAnnotationStatisticController> {

	/**
	 * Slot, key and description of the annotation; the same three accessors exist on the called
	 * and calling variants.
	 */
	int getSlot();

	String getKey();
	
	String getDescription();

}
