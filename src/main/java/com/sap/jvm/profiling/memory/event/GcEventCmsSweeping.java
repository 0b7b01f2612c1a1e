/*
 * A concurrent-phase event with long values for bytes allocated, freed and promoted in old and
 * perm, the largest contiguous old block, and the count and size of non-coalescable blocks in old
 * and perm.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventCmsSweeping extends GcEventConcurrentPhase {
    public long getBytesAllocatedInOld();
    public long getBytesAllocatedInPerm();
    public long getBytesFreedInOld();
    public long getBytesFreedInPerm();
    public long getBytesPromotedToOld();
    public long getLargestContiguousBlockInOld();
    public long getNrOfNonCoalesableBlocksInOld();
    public long getSizeOfNonCoalesableBlocksInOld();
    public long getNrOfNonCoalesableBlocksInPerm();
    public long getSizeOfNonCoalesableBlocksInPerm();
}
