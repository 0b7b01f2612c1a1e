package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * <p>
 * A {@link CalledDetailedSocketStatisticController} supports finding called
 * hotspots on a socket level while having complete call stacks available.
 * 
 */
public interface CalledDetailedSocketStatisticController extends
		TableResourceController,
		CalledNetworkController<CalledDetailedSocketStatisticController> {

}
