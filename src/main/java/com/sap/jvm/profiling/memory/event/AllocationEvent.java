package com.sap.jvm.profiling.memory.event;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.type.ClassObject;

/**
 * This packet represents an new allocation trace item. Such a trace item may either represent
 * a single allocation or the sum of multiple allocations with a same stack-trace/allocating-class
 * configuration.
 */
public interface AllocationEvent extends ProfilingPacket {
    /**
     * Returns the allocated class.
     *
     * @return  the allocated class
     */
    ClassObject getClassObject();

    /**
     * Returns the size of the allocated object.
     *
     * @return   for a single allocation, the size of the allocated object; if this trace item is an
     *           aggregated trace item then the sum of all allocations grouped to this trace item is
     *           returned
     */
    long getSize();

    /**
     * Returns the length of the array if this allocation event is representing such
     * and <code>0</code> otherwise.
     *
     * @return   the array length
     */
    int getLength();

    /**
     * Returns the stack-trace id index.
     *
     * @return stack-trace id to find the associated stack-trace
     */
    int getStackTraceIndex();

    /**
     * Returns the object ID of the new allocated object.
     *
     * <p>This object ID represents the moving GC's internal ID for this object.</p>
     *
     * @return   for a single allocation, its object-id; zero for an aggregated trace item
     */
    long getObjectId();

    /**
     * Returns the profiling ID of the thread that executed this allocation.
     *
     * @return   thread ID of executing thread
     */
    char getThreadIndex();

    /**
     * Returns the number of allocations grouped to this trace item.
     *
     * @return the number of allocations represented by this trace item; one for a single allocation and
     * 			{@literal > 1} for an aggregated allocation trace item
     */
    int getNrOfAllocations();

    /**
     * Returns the number of inlined top frames.
     *
     * @return the number of inlined top frames
     */
    int getNrOfInlinedTopFrames();

    /**
     * Returns a flag indicating whether this was a stack allocation.
     *
     * @return <code>true</code> if this was a stack allocation;
     *         <code>false</code> otherwise
     */
    boolean isStackAllocation();

    /**
     * Returns a flag indicating whether this was a heap allocation.
     *
     * @return <code>true</code> if this was a heap allocation;
     *         <code>false</code> otherwise
     */
    boolean isHeapAllocation();
}
