package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CallingMethodStatisticByClassController} will try to match a given
 * {@link ClassFilter} and then, within this controller cluster, identify caller
 * network technology hotspots.
 * 
 */
public interface CallingMethodStatisticByClassController extends
		TableResourceController,
		RootSensitiveController,
		CallingNetworkController<CallingMethodStatisticByClassController> {
}
