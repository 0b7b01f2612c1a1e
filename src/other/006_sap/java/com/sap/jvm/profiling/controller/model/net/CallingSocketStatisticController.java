package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link CallingSocketStatisticController} supports the identification of
 * caller hotspots based on socket connections.
 * 
 */
public interface CallingSocketStatisticController extends
		TableResourceController,
		CallingNetworkController<CallingSocketStatisticController> {
}
