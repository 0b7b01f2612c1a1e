/*
 * A GC duration event that adds before and after counts of array and non-array classes.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventClassunloadingPhase1 extends GcDurationEventBase {
    public long getNrOfNonArrayClassesBefore();

    public long getNrOfNonArrayClassesAfter();

    public long getNrOfArrayClassesBefore();

    public long getNrOfArrayClassesAfter();
}
