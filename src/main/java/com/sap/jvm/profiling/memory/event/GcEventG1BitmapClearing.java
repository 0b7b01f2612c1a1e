/*
 * A concurrent-phase event that adds a count of cleared bitmap bytes and a yield count.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventG1BitmapClearing extends GcEventConcurrentPhase {
    public long getClearedBitmapBytes();
    public int getYieldCount();
}
