/*
 * Receives time based sampling results through overloaded handle methods, one per response or
 * event type, with the overload picked from the argument's static type.
 */
package com.sap.jvm.profiling.method.event;

import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.DisableTimeBasedSamplingResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingMptResponse;
import com.sap.jvm.profiling.method.response.EnableTimeBasedSamplingResponse;

/**
 * Handler for time based sampling responses and events.
 * 
 */
public interface TimeBasedSamplingEventHandler {
    void handle(EnableTimeBasedSamplingResponse resp);

    void handle(DisableTimeBasedSamplingResponse resp);

    /**
     * The Mpt enable and disable responses have overloads separate from the plain ones above.
     */
    void handle(EnableTimeBasedSamplingMptResponse resp);

    void handle(DisableTimeBasedSamplingMptResponse resp);
    
    /**
     * Sampling events arrive here, apart from the four responses.
     */
    void handle(TimeBasedSamplingEvent evt);
}
