package com.sap.jvm.profiling.exception.event;

import com.sap.jvm.profiling.exception.response.DisableExceptionTraceResponse;
import com.sap.jvm.profiling.exception.response.EnableExceptionTraceResponse;

/**
 * Used to handle events of the exception tracing component
 */
public interface ExceptionEventHandler {
    /**
     * Handles ExceptionThrown events
     * @param event the event which occurred
     */
    public void handle(ExceptionThrownEvent event);
    /**
     * Handles EnableExceptionTrace response
     * @param response the response
     */
    public void handle(EnableExceptionTraceResponse response);
    /**
     * Handles DisableExceptionTrace response
     * @param response the response
     */
    public void handle(DisableExceptionTraceResponse response);
}
