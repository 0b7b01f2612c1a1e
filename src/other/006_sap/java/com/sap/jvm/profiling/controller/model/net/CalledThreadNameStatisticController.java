package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link CalledThreadNameStatisticController}s determine callers from a
 * thread name hotspot perspective.
 * 
 */
public interface CalledThreadNameStatisticController extends
TableResourceController,
CalledNetworkController<CalledThreadNameStatisticController> {
	
}
