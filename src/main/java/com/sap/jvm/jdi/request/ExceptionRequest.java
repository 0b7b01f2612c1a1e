package com.sap.jvm.jdi.request;

/**
 * Requests exception events.
 */
public interface ExceptionRequest extends EventRequest
{
}
