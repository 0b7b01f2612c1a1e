package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link CalledThreadIdStatisticController}s determine callers from a
 * thread.id hotspot perspective.
 * 
 */
public interface CalledThreadIdStatisticController extends
TableResourceController,
CalledNetworkController<CalledThreadIdStatisticController> {
	
}
