package com.sap.jvm.profiling.memory.event;

/**
 * This interface represents the timestamp and type of GcEvents, which are Java Garbage collector
 * related.
 *
 */
public interface GcEventBase {
    public long getTimestamp();
    public GcEventType getGcEventType();
}
