/*
 * Reports a newly prepared type, together with the thread in which the preparation happened.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.ReferenceType;
import com.sap.jvm.jdi.ThreadReference;

/**
 * A class was prepared.
 */
public interface ClassPrepareEvent extends Event
{
    public ThreadReference thread();
    public ReferenceType referenceType();
}
