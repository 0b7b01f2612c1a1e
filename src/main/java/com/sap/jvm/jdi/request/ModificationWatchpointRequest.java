package com.sap.jvm.jdi.request;

/**
 * Requests events for writes of one field.
 */
public interface ModificationWatchpointRequest extends WatchpointRequest
{
}
