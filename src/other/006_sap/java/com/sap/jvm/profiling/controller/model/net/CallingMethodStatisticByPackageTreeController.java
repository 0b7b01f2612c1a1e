package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CallingMethodStatisticByPackageTreeController} will try to match a given
 * {@link PackageFilter} and then, within that controller cluster, form a method and
 * peer packages tree focusing on the identified {@link PackageFilter}. The
 * {@link CalledMethodStatisticByPackageTreeController} can be used to identify
 * called network technology hotspots.
 * 
 */
public interface CallingMethodStatisticByPackageTreeController extends
		TreeResourceController,
		RootSensitiveController,
		CallingNetworkController<CallingMethodStatisticByPackageTreeController> {
}
