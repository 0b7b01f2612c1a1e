package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a calling thread statistic resource.
 * <p>
 * See {@link CallingThreadIdStatisticResource} for details.
 * 
 *
 * 
 * 
 */
public interface CallingThreadIdStatisticController extends TableResourceController,
        CallingPerformanceController<CallingThreadIdStatisticController> {

}
