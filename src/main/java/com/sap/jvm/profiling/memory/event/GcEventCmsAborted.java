/*
 * Not a duration event: it extends the timestamped base directly and adds two int full GC counters
 * and three boolean flags.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventCmsAborted extends GcEventBase {
    public int getFullGcsSinceConcGc();

    public int getFullGcsBeforeCompaction();

    public boolean isUserRequested();

    public boolean isIncrementalCollectionWillFail();

    public boolean isClearSoftRefs();
}
