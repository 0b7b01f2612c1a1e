package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.TableResourceController;

/**
 * Controller for a thread annotation statistic resource.
 * <p>
 * See {@link ThreadAnnotationStatisticResource} for details.
 * 
 *
 * 
 * 
 * 
 */
public interface ThreadAnnotationStatisticController extends TableResourceController,
        CalledPerformanceController<ThreadAnnotationStatisticController> {

    /**
     * Returns the slot for which this controller was created.
     * 
     * @return the slot to which the controller refers
     */
    public int getSlot();

    /**
     * Returns the key the controller's resource orders after.
     * 
     * @see ValueSetResource.Key
     * 
     * @return the key (usually the argument key or a constant (e.g.
     *         {@code THREAD_ARGUMENT_KEY_ERROR}))
     */
    public String getKey();

    /**
     * Returns a description for the resource.
     * 
     * @return a String
     */
    public String getDescription();
}
