package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TreeResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * A {@link CalledMethodStatisticByPackageTreeController} will try to match a
 * given {@link PackageFilter} and then, within this controller cluster, focus
 * on peer {@link MethodFilter}s by forming a method tree. The symmetrical
 * {@link CallingMethodStatisticByPackageTreeController} can be used to identify
 * caller network technology hotspots.
 * 
 */
public interface CalledMethodStatisticByPackageTreeController extends
		TreeResourceController, RootSensitiveController,
		CalledNetworkController<CalledMethodStatisticByPackageTreeController> {
}
