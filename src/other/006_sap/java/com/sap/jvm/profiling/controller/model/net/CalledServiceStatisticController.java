package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link CalledServiceStatisticController} supports the identification of hotspots
 * based on well-known network services such as &quot;http&quot; or &quot;smtp&quot;.
 * 
 */
public interface CalledServiceStatisticController extends
		TableResourceController,
		CalledNetworkController<CalledServiceStatisticController> {
}
