package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CalledMethodStatisticByClassController} is able to identify called
 * control flow hotspots in system and application classes.
 * 
 */
public interface CalledMethodStatisticByClassController extends
		TableResourceController, RootSensitiveController,
		CalledNetworkController<CalledMethodStatisticByClassController> {
}
