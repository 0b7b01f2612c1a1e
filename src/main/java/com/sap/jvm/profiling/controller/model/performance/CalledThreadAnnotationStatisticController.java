package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a called thread attribute statistic resource.
 * <p>
 * See {@link CalledThreadAnnotationStatisticResource} for details.
 * 
 *
 * 
 */
public interface CalledThreadAnnotationStatisticController extends TableResourceController,
        CalledPerformanceController<CalledThreadAnnotationStatisticController> {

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
