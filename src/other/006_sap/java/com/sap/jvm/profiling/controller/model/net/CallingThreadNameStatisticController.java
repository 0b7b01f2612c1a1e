package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link CallingThreadNameStatisticController}s determine callers from a
 * thread name hotspot perspective.
 * 
 */
public interface CallingThreadNameStatisticController extends
		TableResourceController,
		CallingNetworkController<CallingThreadNameStatisticController> {
}
