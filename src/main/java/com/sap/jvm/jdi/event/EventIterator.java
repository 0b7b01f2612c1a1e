/*
 * Iterator whose nextEvent returns the next element, already typed as Event.
 */
package com.sap.jvm.jdi.event;

import java.util.Iterator;

/**
 * Iterates over the events of one event set.
 */
public interface EventIterator extends Iterator<Event>
{
    public Event nextEvent();
}
