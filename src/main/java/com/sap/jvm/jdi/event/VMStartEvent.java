/*
 * Not a located event; its only data is a thread reference.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.ThreadReference;

/**
 * The debuggee VM started.
 */
public interface VMStartEvent extends Event
{
    public ThreadReference thread();
}
