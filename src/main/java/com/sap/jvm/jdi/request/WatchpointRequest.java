package com.sap.jvm.jdi.request;

/**
 * Requests events for accesses to one field.
 */
public interface WatchpointRequest extends EventRequest
{
}
