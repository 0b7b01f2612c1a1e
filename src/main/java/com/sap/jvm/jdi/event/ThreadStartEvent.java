/*
 * Not a located event; it carries only the thread that started.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.ThreadReference;

/**
 * A thread started.
 */
public interface ThreadStartEvent extends Event
{
    public ThreadReference thread();
}
