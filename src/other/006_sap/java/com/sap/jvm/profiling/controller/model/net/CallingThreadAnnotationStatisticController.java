package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link CallingThreadAnnotationStatisticController}s determine callers from a
 * thread annotation hotspot perspective.
 * 
 */
public interface CallingThreadAnnotationStatisticController extends
		TableResourceController,
		CallingNetworkController<CallingThreadAnnotationStatisticController> {

	/**
	 * Slot, key and description of the annotation; the same three accessors exist on the other
	 * annotation views.
	 */
	int getSlot();

	String getKey();

	String getDescription();
}
