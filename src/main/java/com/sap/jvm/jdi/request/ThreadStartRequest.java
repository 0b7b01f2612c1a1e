package com.sap.jvm.jdi.request;

/**
 * Requests thread start events.
 */
public interface ThreadStartRequest extends EventRequest
{
}
