package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;
import com.sap.jvm.profiling.controller.model.RootSensitiveController;

/**
 * Controller for the statistic by ClassLoader
 *
 */
public interface CallingMethodStatisticByClassLoaderController extends TableResourceController,
		RootSensitiveController, CallingPerformanceController<CallingMethodStatisticByClassLoaderController> {

}
