/*
 * remove waits for the next event set; the second form waits at most timeout milliseconds.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Mirror;

/**
 * Queue of the event sets the debuggee VM sends.
 */
public interface EventQueue extends Mirror
{
    public EventSet remove() throws InterruptedException;
    public EventSet remove(long timeout) throws InterruptedException;
}
