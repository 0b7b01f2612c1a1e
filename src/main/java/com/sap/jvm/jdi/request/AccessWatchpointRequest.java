package com.sap.jvm.jdi.request;

/**
 * Requests events for reads of one field.
 */
public interface AccessWatchpointRequest extends WatchpointRequest
{
}
