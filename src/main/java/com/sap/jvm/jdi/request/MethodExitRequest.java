/*
 * Adds a class filter taking a reference type rather than a name pattern.
 */
package com.sap.jvm.jdi.request;

import com.sap.jvm.jdi.ReferenceType;

/**
 * Requests method exit events.
 */
public interface MethodExitRequest extends EventRequest
{
    public void addClassFilter(ReferenceType refType);
}
