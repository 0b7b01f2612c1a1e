package com.sap.jvm.profiling.summary.event;

/**
 * This class models the values which are commonly used with memory allocations.
 * Depending on the context this can be the accumulated or live numbers of objects.
 * All numbers are assumed to be positive, when they are not a positive number
 * is transfered interpreted as a negative one.
 * 
 */
public interface AllocationStatistic {

    /**
     * Return the number of created instances of a specific class. The size of the transient
     * instances is accumulated separately in the intersection array.
     */
    public long getNumberOfAllocatedInstances();

    /**
     * Return the number of allocated bytes by the instances of a specific class.
     */
    public long getNumberOfAllocatedBytes();

    /**
     * Return the number of garbage collected instances of a specific class. The size of the 
     * transient objects being collected is accumulated separately in the intersection array.
     */
    public long getNumberOfFreedInstances();

    /**
     * Return the number of freed bytes by the collection of the instances of a specific class.
     */
    public long getNumberOfFreedBytes();

}
