/*
 * Not a located event; it carries only the thread that ended.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.ThreadReference;

/**
 * A thread ended.
 */
public interface ThreadDeathEvent extends Event
{
    public ThreadReference thread();
}
