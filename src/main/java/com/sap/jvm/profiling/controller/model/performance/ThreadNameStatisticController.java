package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a thread name.
 * <p>
 * See {@link ThreadNameStatisticResource} for details
 * 
 *
 * 
 * 
 */
public interface ThreadNameStatisticController extends TableResourceController,
        CalledPerformanceController<ThreadNameStatisticController> {

}
