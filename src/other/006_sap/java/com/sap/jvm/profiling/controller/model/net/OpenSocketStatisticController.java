package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Open socket connections will be represented by an
 * {@link OpenSocketStatisticController}. It can be used to derive called socket
 * hotspots.
 * 
 */
public interface OpenSocketStatisticController extends TableResourceController,
		CalledNetworkController<OpenSocketStatisticController> {
}
