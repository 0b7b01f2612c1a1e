/*
 * Adds to the base request a filter on class names given as patterns.
 */
package com.sap.jvm.jdi.request;

/**
 * Requests class prepare events.
 */
public interface ClassPrepareRequest extends EventRequest
{
    public void addClassFilter(String classPattern);
}
