package com.sap.jvm.jdi.request;

/**
 * Requests thread death events.
 */
public interface ThreadDeathRequest extends EventRequest
{
}
