package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CallingMethodStatisticByPackageController} will try to match a given
 * {@link PackageFilter} and then, within this controller cluster, identify caller
 * network technology hotspots.
 * 
 */
public interface CallingMethodStatisticByPackageController extends
		TableResourceController,
		RootSensitiveController,
		CallingNetworkController<CallingMethodStatisticByPackageController> {
}
