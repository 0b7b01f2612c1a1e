package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * <p>
 * A {@link CallingDetailedSocketStatisticController} supports finding caller
 * hotspots on a socket level while having complete call stacks available.
 * 
 */
public interface CallingDetailedSocketStatisticController extends
		TableResourceController,
		CallingNetworkController<CallingDetailedSocketStatisticController> {
}
