package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * A {@link CalledSocketStatisticController} allows finding hotspots on a socket
 * level.
 * 
 */
public interface CalledSocketStatisticController extends
		TableResourceController,
		CalledNetworkController<CalledSocketStatisticController> {

}
