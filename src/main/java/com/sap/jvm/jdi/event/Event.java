/*
 * Common supertype of all event kinds, each of them a Mirror of the target VM.
 */
package com.sap.jvm.jdi.event;

import com.sap.jvm.jdi.Mirror;
import com.sap.jvm.jdi.request.EventRequest;

/**
 * An event sent by the debuggee VM; tells which request it answers.
 */
public interface Event extends Mirror
{
    public EventRequest request();
}
