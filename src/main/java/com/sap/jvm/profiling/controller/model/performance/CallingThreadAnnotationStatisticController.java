package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a calling thread annotation statistic resource.
 * <p>
 * See {@link CallingThreadAnnotationStatisticResource} for details.
 * 
 *
 * 
 * 
 */
public interface CallingThreadAnnotationStatisticController extends TableResourceController,
        CallingPerformanceController<CallingThreadAnnotationStatisticController> {

    /**
     * Returns the slot for which this is a controller.
     * 
     * @return the slot sought after
     */
    public int getSlot();

    /**
     * Returns the key associated with this controller.
     * 
     * @return a String
     */
    public String getKey();

    /**
     * Returns a description for the resource.
     * 
     * @return a String
     */
    public String getDescription();
}
