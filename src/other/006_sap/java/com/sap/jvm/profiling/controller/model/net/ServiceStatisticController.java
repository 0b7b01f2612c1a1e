package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link ServiceStatisticController} supports the identification of
 * callees based on well-known network services such as &quot;http&quot; or
 * &quot;smtp&quot;.
 * 
 */
public interface ServiceStatisticController extends TableResourceController,
		CalledNetworkController<ServiceStatisticController> {
}
