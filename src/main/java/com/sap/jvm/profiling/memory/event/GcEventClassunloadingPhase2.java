/*
 * A GC duration event carrying paired before and after values for used and committed metaspace,
 * and for used and committed class space.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventClassunloadingPhase2 extends GcDurationEventBase {
    public long getMetaspaceUsedBefore();

    public long getMetaspaceUsedAfter();

    public long getMetaspaceCommittedBefore();

    public long getMetaspaceCommittedAfter();

    public long getClassSpaceUsedBefore();

    public long getClassSpaceUsedAfter();

    public long getClassSpaceCommittedBefore();

    public long getClassSpaceCommittedAfter();
}
