package com.sap.jvm.profiling.controller.model.net;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * The {@link CalledMethodStatisticByClassLoaderController} is able to identify called
 * control flow hotspots by class loader.
 * 
 */
public interface CalledMethodStatisticByClassLoaderController extends
		TableResourceController, RootSensitiveController,
		CalledNetworkController<CalledMethodStatisticByClassLoaderController> {
}
