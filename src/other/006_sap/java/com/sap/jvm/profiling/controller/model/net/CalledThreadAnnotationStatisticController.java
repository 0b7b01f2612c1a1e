package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link CalledThreadAnnotationStatisticController}s determine callers from a
 * thread annotation hotspot perspective.
 * 
 */
public interface CalledThreadAnnotationStatisticController extends
		TableResourceController,
		CalledNetworkController<CalledThreadAnnotationStatisticController> {

	/**
	 * Slot, key and description of the annotation; the same three accessors exist on the other
	 * annotation views.
	 */
	int getSlot();

	String getKey();

	String getDescription();
}
