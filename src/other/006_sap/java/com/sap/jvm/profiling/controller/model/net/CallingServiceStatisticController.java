package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * The {@link CallingServiceStatisticController} supports the identification of
 * callers based on well-known network services such as &quot;http&quot; or
 * &quot;smtp&quot;.
 * 
 */
public interface CallingServiceStatisticController extends
		TableResourceController,
		CallingNetworkController<CallingServiceStatisticController> {
}
