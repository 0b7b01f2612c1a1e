package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link HostStatisticController} supports finding bottlenecks by hostname
 * or IP address.
 * 
 */
public interface HostStatisticController extends TableResourceController,
		CalledNetworkController<HostStatisticController> {

}
