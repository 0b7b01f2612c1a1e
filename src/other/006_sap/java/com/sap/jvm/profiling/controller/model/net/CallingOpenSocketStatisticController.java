package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link CallingOpenSocketStatisticController} supports the identification
 * of caller hotspots based on open socket connections.
 * 
 */
public interface CallingOpenSocketStatisticController extends
		TableResourceController,
		CallingNetworkController<CallingOpenSocketStatisticController> {
}
