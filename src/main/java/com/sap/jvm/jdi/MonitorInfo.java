package com.sap.jvm.jdi;

/**
 * Ties a monitor object to a thread and to a stack depth in that thread.
 */
public interface MonitorInfo extends Mirror
{
    public ObjectReference monitor();
    public int stackDepth();
    public ThreadReference thread();
}
