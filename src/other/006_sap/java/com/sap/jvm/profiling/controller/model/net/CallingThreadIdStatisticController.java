package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * {@link CallingThreadIdStatisticController}s determine callers from a
 * thread.id hotspot perspective.
 * 
 */
public interface CallingThreadIdStatisticController extends
TableResourceController,
CallingNetworkController<CallingThreadIdStatisticController> {

	
}
