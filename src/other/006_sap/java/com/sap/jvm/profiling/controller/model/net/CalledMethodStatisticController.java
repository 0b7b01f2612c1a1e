package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link CalledMethodStatisticController} supports the identification of hotspots
 * by method. It will contribute thread level information in order to identify
 * well-known methods.
 * 
 */
public interface CalledMethodStatisticController extends
		TableResourceController,
		CalledNetworkController<CalledMethodStatisticController> {
}
