/*
 * Extends both Mirror and Set<Event>, so the events can be read through eventIterator or as an
 * ordinary set.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Mirror;
import java.util.Set;

/**
 * The events the VM sends together; resuming the set resumes what its suspend policy suspended.
 */
public interface EventSet extends Mirror, Set<Event>
{
    public int suspendPolicy();
    public EventIterator eventIterator();
    public void resume();
}
