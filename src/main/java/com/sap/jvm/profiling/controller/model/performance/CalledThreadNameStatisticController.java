package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a called thread name.
 * <p>
 * See {@link CalledThreadNameStatisticResource} for details
 * 
 *
 * 
 */
public interface CalledThreadNameStatisticController extends TableResourceController,
        CalledPerformanceController<CalledThreadNameStatisticController> {

}
