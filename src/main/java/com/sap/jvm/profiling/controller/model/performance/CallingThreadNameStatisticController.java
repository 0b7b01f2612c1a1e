package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a calling thread name.
 * <p>
 * See {@link CallingThreadNameStatisticResource} for details
 * 
 *
 * 
 */
public interface CallingThreadNameStatisticController extends TableResourceController,
        CallingPerformanceController<CallingThreadNameStatisticController> {

}
