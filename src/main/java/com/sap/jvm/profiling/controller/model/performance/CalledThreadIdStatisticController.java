package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a called thread statistic resource.
 * <p>
 * See {@link CalledThreadIdStatisticResource} for details.
 * 
 *
 * 
 * 
 */
public interface CalledThreadIdStatisticController extends TableResourceController,
        CalledPerformanceController<CalledThreadIdStatisticController> {

}
