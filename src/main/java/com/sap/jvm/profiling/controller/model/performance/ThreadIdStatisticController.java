package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a thread statistic resource.
 * <p>
 * See {@link CalledThreadIdStatisticResource} for details.
 * 
 *
 * 
 * 
 */
public interface ThreadIdStatisticController extends TableResourceController,
        CalledPerformanceController<ThreadIdStatisticController> {

}
