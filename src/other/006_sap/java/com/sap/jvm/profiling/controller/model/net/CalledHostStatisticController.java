package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link CalledHostStatisticController} supports finding bottlenecks by
 * hostname or IP address.
 * 
 */
public interface CalledHostStatisticController extends TableResourceController,
		CalledNetworkController<CalledHostStatisticController> {
}
