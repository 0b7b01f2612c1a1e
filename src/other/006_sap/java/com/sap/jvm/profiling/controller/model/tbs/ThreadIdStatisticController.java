package com.sap.jvm.profiling.controller.model.tbs;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for the statistic of threads
 *
 */
public interface ThreadIdStatisticController extends TableResourceController,
		CalledPerformanceController<ThreadIdStatisticController> { 
}
