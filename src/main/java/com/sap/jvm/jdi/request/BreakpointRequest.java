package com.sap.jvm.jdi.request;

/**
 * Requests breakpoint events at one location.
 */
public interface BreakpointRequest extends EventRequest
{
}
