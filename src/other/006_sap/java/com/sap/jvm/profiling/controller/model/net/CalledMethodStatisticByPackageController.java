package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CalledMethodStatisticByPackageController} is able to identify
 * called control flow hotspots in system and application packages.
 * 
 */
public interface CalledMethodStatisticByPackageController extends
		TableResourceController, RootSensitiveController,
		CalledNetworkController<CalledMethodStatisticByPackageController> {
}
