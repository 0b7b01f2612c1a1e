package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.memory.response.DisableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.DisableAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAdaptiveAllocationTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationMptTraceResponse;
import com.sap.jvm.profiling.memory.response.EnableAllocationTraceResponse;

/**
 * This handler interface specifies the handling of allocation trace related profiling packets.
 */
public interface AllocationEventHandler {

    /**
     * Handles an {@link EnableAllocationTraceResponse}. 
     *
     * @param response    the enable allocation trace response
     */
    void handle(EnableAllocationTraceResponse response);

    /**
     * Handles an {@link EnableAdaptiveAllocationTraceResponse}. 
     *
     * @param response    the enable adaptive allocation trace response
     */
    void handle(EnableAdaptiveAllocationTraceResponse response);

    /**
     * Handles an {@link DisableAllocationTraceResponse}. 
     *
     * @param response    the disable allocation trace response
     */
    void handle(DisableAllocationTraceResponse response);

    /**
     * Handles an {@link AllocationEvent}.
     *
     * @param   event the packet to handle
     */
    void handle(AllocationEvent event);

    /**
     * Handles an {@link EnableAllocationMptTraceResponse}.
     *
     * @param response  the enable allocation method parameter trace response
     */
    void handle(EnableAllocationMptTraceResponse response);

    /**
     * Handles an {@link EnableAdaptiveAllocationMptTraceResponse}.
     *
     * @param response  the enable adaptive allocation method parameter trace response
     */
    void handle(EnableAdaptiveAllocationMptTraceResponse response);

    /**
     * Handles a {@link DisableAllocationMptTraceResponse}.
     *
     * @param response  the disable allocation method parameter trace response
     */
    void handle(DisableAllocationMptTraceResponse response);
}
