/*
 * Combines Event with Locatable and adds the thread in which the event occurred.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Locatable;
import com.sap.jvm.jdi.ThreadReference;

/**
 * An event that happened at a code location in a thread.
 */
public interface LocatableEvent extends Event, Locatable
{
    public ThreadReference thread();
}
