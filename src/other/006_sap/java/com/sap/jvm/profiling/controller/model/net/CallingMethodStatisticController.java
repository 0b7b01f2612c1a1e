package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CallingMethodStatisticController} shows which methods have been
 * filtered so far.
 * 
 */
public interface CallingMethodStatisticController extends
		TableResourceController,
		RootSensitiveController,
		CallingNetworkController<CallingMethodStatisticController> {
}
