package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CallingMethodStatisticByClassLoaderController} will try to match a given
 * {@link ClassLoaderFilter} and then, within this controller cluster, identify caller
 * network technology hotspots.
 * 
 */
public interface CallingMethodStatisticByClassLoaderController extends
		TableResourceController,
		RootSensitiveController,
		CallingNetworkController<CallingMethodStatisticByClassLoaderController> {
}
